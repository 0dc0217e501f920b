/*
 * Callback that is handed a HasHeadResult for favourite handling.
 */
package com.jalrarix.bdecoration.interfaces;

import com.jalrarix.bdecoration.model.HasHeadResult;

public interface PersonalFavouriteListener {
   public void dealFavourite(HasHeadResult headResult);
}
