/*
 * Supplies one of five values according to a variant fixed at construction, with one shared static
 * instance for each variant from 0 to 4. get calls a static method on a measurement class chosen
 * by the variant. Variants 2 to 4 narrow the result to int, which is then boxed, while variants 0
 * and 1 return the call's result as it is.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.zznq;
import com.google.android.gms.internal.measurement.zznt;

import java.util.List;

public final class SupplierFactory implements Supplier2 {
    public final int variant;
    public static final SupplierFactory EMPTY_SUPPLIER = new SupplierFactory(0);
    public static final SupplierFactory ONE_SUPPLIER = new SupplierFactory(1);
    public static final SupplierFactory TWO_SUPPLIER = new SupplierFactory(2);
    public static final SupplierFactory THREE_SUPPLIER = new SupplierFactory(3);
    public static final SupplierFactory FOUR_SUPPLIER = new SupplierFactory(4);

    public SupplierFactory(int i) {
        this.variant = i;
    }

    @Override // app.analytics.Supplier2
    public final Object get() {
        // each branch reads ListHolder.entries so the holder is initialized first
        switch (this.variant) {
            case 0: {
                List entries = ListHolder.entries;
                return zznq.zzn();
            }
            case 1: {
                List entries = ListHolder.entries;
                return zznq.zzr();
            }
            case 2: {
                List entries = ListHolder.entries;
                return (int) zznt.zzb();
            }
            case 3: {
                List entries = ListHolder.entries;
                return (int) zznq.zzg();
            }
            // Variant 4 and any number outside 0 to 3 land here.
            default: {
                List entries = ListHolder.entries;
                return (int) zznq.zzA();
            }
        }
    }
}
