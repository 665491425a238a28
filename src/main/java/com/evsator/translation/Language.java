/*
 * Maps a numeric string id to display text for one language.
 */
package com.evsator.translation;

public interface Language {
	 public String get(int stringId);
}
