/*
 * Converts a set of Scope objects into an array of their URI strings, in the set's iteration
 * order. An empty set gives an empty array, and a null set fails the first check.
 */
package support;

import annotation.NonNull;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Set;

import sdk.Keep;

@Keep
public final class ScopeUtils {

    private ScopeUtils() {
    }

    @NonNull
    @Keep
    public static String[] toScopeStrings(@NonNull Set<Scope> scopes) {
        Preconditions.checkNotNull(scopes, "scopes can't be null.");
        Scope[] scopeArray = scopes.toArray(new Scope[scopes.size()]);
        Preconditions.checkNotNull(scopeArray, "scopes can't be null.");
        String[] scopeStrings = new String[scopeArray.length];

        for(int i = 0; i < scopeArray.length; ++i) {
            // Each slot i takes the URI of the Scope at the same position.
            scopeStrings[i] = scopeArray[i].getScopeUri();
        }

        return scopeStrings;
    }
}
