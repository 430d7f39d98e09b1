/*
 * Supplies a value chosen by a variant number fixed at construction, and also implements a resolve
 * method that always returns null. get picks a static call on a measurement class. Variants 1 and
 * 2 cast the call's result to int. Variant 3 returns its call's result as it is. Every other
 * variant, including 0, uses the default branch.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.zzne;
import com.google.android.gms.internal.measurement.zznq;
import com.google.android.gms.internal.measurement.zzpg;

import java.util.List;

public final class ListFactory implements ShowLogsClickListener, Supplier2 {
    public final int variant;
    public static final ListFactory EMPTY_SUPPLIER = new ListFactory(0);
    public static final ListFactory ONE_SUPPLIER = new ListFactory(1);
    public static final ListFactory TWO_SUPPLIER = new ListFactory(2);
    public static final ListFactory THREE_SUPPLIER = new ListFactory(3);
    public static final ListFactory FOUR_SUPPLIER = new ListFactory(4);

    public ListFactory(int i) {
        this.variant = i;
    }

    @Override // measurement.ShowLogsClickListener
    public String resolve(String first, String second) {
        // Ignores both inputs.
        return null;
    }

    @Override // app.analytics.Supplier2
    public Object get() {
        // each branch reads ListHolder.entries so the holder is initialized first
        switch (this.variant) {
            case 1: {
                List entries = ListHolder.entries;
                // The result is narrowed to int and then boxed as an Integer, since get returns
                // Object.
                return (int) zznq.zzf();
            }
            case 2: {
                List entries = ListHolder.entries;
                return (int) zznq.zzB();
            }
            case 3: {
                List entries = ListHolder.entries;
                return zzne.zze();
            }
            // With no case 0, EMPTY_SUPPLIER and FOUR_SUPPLIER both return this same call's
            // result.
            default: {
                List entries = ListHolder.entries;
                return zzpg.zzn();
            }
        }
    }
}
