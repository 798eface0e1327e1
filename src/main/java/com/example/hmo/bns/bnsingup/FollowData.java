/*
 * Holds one list row's payload: the constructor used sets either city or topic and leaves the
 * other null, and followType tells readers which getter to call.
 */
package com.example.hmo.bns.bnsingup;

import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;

/**
 * One row of a follow list: a topic, a city or a header.
 */
public class FollowData {
    private final FollowType followType;
    /**
     * Null unless the City constructor was used.
     */
    private City city;
    private Topic topic;

    public FollowData(City city, FollowType followType) {
        this.city = city;
        this.followType = followType;
    }

    public FollowData(Topic topic, FollowType followType) {
        this.topic = topic;
        this.followType = followType;
    }

    public FollowType getFollowType() {
        return followType;
    }

    public City getCity() {
        return city;
    }

    public Topic getTopic() {
        return topic;
    }
}
