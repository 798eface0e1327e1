/*
 * The kinds of FollowData row: topic, city or header.
 */
package com.example.hmo.bns.bnsingup;

public enum FollowType {
    TOPIC, CITY, HEADER
}
