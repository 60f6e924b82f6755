/*
 * Converts between a list of Image objects and one string holding each image source followed by
 * "||".
 */
package com.cyralin.eastfirst.utils;

import com.cyralin.eastfirst.common.domain.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集字符串和图集对象的互相转换
 */
public class ImageListUtil {

    private final static String SEPARATOR = "||";

    public static String imagesToString(List<Image> list) {
        if(list == null) {
            return "";
        }
        // Every source, including the last, is followed by the separator, so [a, b] gives "a||b||"
        // and an empty list gives "".
        String body = "";
        for (Image image : list) {
            body += image.getSrc() + SEPARATOR;
        }
        return body;
    }

    public static List<Image> stringToImages(String body) {
        List list = new ArrayList<Image>();
        String str = body;
        if(str == null || str.indexOf(SEPARATOR) == -1) {
            return list;
        }
        int location = str.indexOf(SEPARATOR);
        // Only text that ends in a separator becomes an image, so "a||b" yields just [a] while
        // "a||b||" yields [a, b].
        while(location != -1) {
            Image image = new Image();
            image.setSrc(str.substring(0,location));
            str = str.substring(location + SEPARATOR.length());
            location = str.indexOf(SEPARATOR);
            list.add(image);
        }
        return list;
    }
}
