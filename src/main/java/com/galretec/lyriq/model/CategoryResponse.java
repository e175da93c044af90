package com.galretec.lyriq.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme categories from the server: names with their ids ("pages"), and "#TIME_OUT#" as the
 * status when the fetch failed.
 */
public class CategoryResponse {
    /**
     * Parallel lists: the same index gives a category's name and its page.
     */
    public List<String> categoryNames = new ArrayList<>();
    public List<String> categoryPages = new ArrayList<>();
    public String status = "";
}
