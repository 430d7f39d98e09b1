/*
 * Supplies one of four measurement objects, each built by a static factory method chosen by kind.
 * The shared constants fix kinds 0 to 3, so callers pick a factory by picking a constant rather
 * than a number.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.zzne;
import com.google.android.gms.internal.measurement.zzor;
import com.google.android.gms.internal.measurement.zzox;
import com.google.android.gms.internal.measurement.zzpg;

import java.util.List;

public final class ProtoListSupplier implements Supplier2 {
    public static final ProtoListSupplier NE_FACTORY = new ProtoListSupplier(2);
    public static final ProtoListSupplier OR_FACTORY = new ProtoListSupplier(1);
    public static final ProtoListSupplier OX_FACTORY = new ProtoListSupplier(0);
    public static final ProtoListSupplier PG_FACTORY = new ProtoListSupplier(3);
    public final int kind;

    public ProtoListSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                List list = ListHolder.list;
                return zzox.zzg();
            case 1:
                List list2 = ListHolder.list;
                return zzor.zzc();
            case 2:
                List list3 = ListHolder.list;
                return zzne.zzh();
            // Kind 3 and any kind outside 0 to 2 land here and use the zzpg factory.
            default:
                List list4 = ListHolder.list;
                return zzpg.zzk();
        }
    }
}
