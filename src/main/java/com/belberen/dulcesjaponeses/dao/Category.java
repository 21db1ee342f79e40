package com.belberen.dulcesjaponeses.dao;

/**
 * One row of the Categories table. The name is the stem of its ic_ and title_ resources.
 */
public class Category {

    private int id;

    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
