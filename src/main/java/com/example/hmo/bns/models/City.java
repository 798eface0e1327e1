/*
 * Immutable city value with id, name and state, as parsed by BnClient and stored by DBS.
 */
package com.example.hmo.bns.models;

public class City {
    private final int id;
    private final String name, state;

    public City(int id, String name, String state) {
        this.id = id;
        this.name = name;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
