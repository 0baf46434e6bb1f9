/*
 * Plain holder for the favorite endpoints' reply, with public fields and matching accessors.
 */
package com.welvirex.dearfutureself.api.models;

public class RecordInfoModel {
    public String uid;
    public int favoriteTotal;
    public int favoriteSelected;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFavoriteTotal() {
        return favoriteTotal;
    }

    public void setFavoriteTotal(int favoriteTotal) {
        this.favoriteTotal = favoriteTotal;
    }

    /**
     * Only the value 1 counts as selected; 0, 2 or any other number reads as false.
     */
    public boolean isFavoriteSelected() {
        return this.favoriteSelected == 1;
    }

    public int getFavoriteSelected() {
        return favoriteSelected;
    }

    public void setFavoriteSelected(int favoriteSelected) {
        this.favoriteSelected = favoriteSelected;
    }


}
