// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.db.sqlite;

/**
 * Type of an @Finder field (pojo.Province.city). The app calls none of its members, so it holds
 * nothing and DbUtils leaves such fields unset.
 */
public class FinderLazyLoader<T> {
}
