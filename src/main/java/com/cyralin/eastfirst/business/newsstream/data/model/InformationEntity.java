/*
 * Holds one feed page: its rows plus two keys that NewsPagerView sends back, newkey when pulling
 * for newer rows and endkey when loading the next page.
 */
package com.cyralin.eastfirst.business.newsstream.data.model;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import java.io.Serializable;
import java.util.List;

public class InformationEntity implements Serializable {
    private List<NewsEntity> data;
    private String newkey;
    private String endkey;

    public List<NewsEntity> getData() {
        return data;
    }

    public String getNewkey() {
        return newkey;
    }

    public String getEndkey() {
        return endkey;
    }
}
