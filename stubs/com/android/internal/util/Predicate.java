// Stand-in for Android's hidden com.android.internal.util.Predicate, which newer framework jars
// no longer hold; the code only names the class.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
