package com.garlavo.android.framework.providers;

import android.view.View;

public interface IAdProvider
{
    /**
     * Loads the advertisement from the url and shows it in the view. The url may be null.
     */
    public void loadAdvertisement(String url, View view);
}
