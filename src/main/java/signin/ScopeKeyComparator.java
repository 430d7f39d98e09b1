/*
 * Orders scopes by the natural ordering of their b field; INSTANCE can be shared because the
 * comparator holds no state.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 *  Compare Scopes by key.
 */
public final class ScopeKeyComparator implements Comparator<Scope> {
  public static final ScopeKeyComparator INSTANCE = new ScopeKeyComparator();

  @Override
  public final int compare(final Scope scope, final Scope scope1) {
    return scope.b.compareTo(scope1.b);
  }
}
