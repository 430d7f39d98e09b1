/*
 * Orders scopes by the same b field as ScopeKeyComparator, so both comparators give identical
 * results.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Compare Scopes by name.
 */
public final class ScopeNameComparator implements Comparator<Scope> {
  @Override
  public final int compare(final Scope scope, final Scope scope1) {
    return scope.b.compareTo(scope1.b);
  }
}
