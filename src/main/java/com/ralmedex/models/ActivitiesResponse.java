package com.ralmedex.models;

/**
 * Payload of the activities call; the app reads nothing from it.
 */
public class ActivitiesResponse {
}
