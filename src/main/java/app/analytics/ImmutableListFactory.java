/*
 * Supplies one of five values according to a variant number fixed at construction, with one shared
 * static instance for each variant from 0 to 4. get returns the result of a static call on a
 * measurement class chosen by that variant. Variants 0 to 3 map to distinct calls, and any other
 * value takes the default call.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.zznh;
import com.google.android.gms.internal.measurement.zznq;
import com.google.android.gms.internal.measurement.zznw;
import com.google.android.gms.internal.measurement.zzpg;

import java.util.List;

public final class ImmutableListFactory implements Supplier2 {
    public final int variant;
    /**
     * The five shared instances cover variants 0 to 4; an instance built with any other number
     * also falls to the default branch.
     */
    public static final ImmutableListFactory EMPTY_LIST_SUPPLIER = new ImmutableListFactory(0);
    public static final ImmutableListFactory SINGLE_LIST_SUPPLIER = new ImmutableListFactory(1);
    public static final ImmutableListFactory PAIR_LIST_SUPPLIER = new ImmutableListFactory(2);
    public static final ImmutableListFactory TRIPLE_LIST_SUPPLIER = new ImmutableListFactory(3);
    public static final ImmutableListFactory DEFAULT_LIST_SUPPLIER = new ImmutableListFactory(4);

    public ImmutableListFactory(int i) {
        this.variant = i;
    }

    @Override // app.analytics.Supplier2
    public final Object get() {
        // each branch reads ListHolder.entries so the holder is initialized first
        switch (this.variant) {
            case 0: {
                List entries = ListHolder.entries;
                return zznq.zzp();
            }
            case 1: {
                List entries = ListHolder.entries;
                return zznq.zzJ();
            }
            case 2: {
                List entries = ListHolder.entries;
                return zznh.zzc();
            }
            case 3: {
                List entries = ListHolder.entries;
                return zznw.zzg();
            }
            // Variant 4 and any number outside 0 to 3 end here.
            default: {
                List entries = ListHolder.entries;
                return zzpg.zze();
            }
        }
    }
}
