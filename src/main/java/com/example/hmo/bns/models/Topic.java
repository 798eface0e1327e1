/*
 * Immutable topic value with id and title, as parsed by BnClient and stored by DBS.
 */
package com.example.hmo.bns.models;

public class Topic {
    private final int id;
    private final String title;

    public Topic(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
