/*
 * Collects four lists of strings (app names, descriptions, image URLs and market links), each
 * growing by one entry per setter call. The getters return the lists themselves, so callers see
 * later additions and can change them. Entries line up by index only if each setter is called once
 * per item.
 */
package com.facebook.android;

import java.util.ArrayList;

public class ParsedExampleDataSet {
    private ArrayList<String> appName;
    private ArrayList<String> description;
    private ArrayList<String> imageurl;
    private ArrayList<String> marketlink;
    public ParsedExampleDataSet(){
        appName     = new ArrayList<String>();
        description = new ArrayList<String>();
        imageurl    = new ArrayList<String>();
        marketlink  = new ArrayList<String>();
    }
    public ArrayList<String> getAppNameString() {
        return appName;
    }
    /**
     * Appends instead of replacing, despite the set prefix, so repeated calls add duplicates.
     */
    public void setAppNameString(String appName) {
        this.appName.add(appName);
    }
    public ArrayList<String> getDescriptionString() {
        return description;
    }

    public void setDescriptionString(String description) {
        this.description.add(description);
    }
    public ArrayList<String> getImageUrlString() {
        return imageurl;
    }

    public void setImageUrlString(String imageurl) {
        this.imageurl.add(imageurl);
    }
    public ArrayList<String> getMarketLinkString() {
        return marketlink;
    }

    public void setMarketLinkString(String marketlink) {
        this.marketlink.add(marketlink);
    }
    
    
}
