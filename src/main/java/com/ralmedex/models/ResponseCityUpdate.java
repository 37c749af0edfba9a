package com.ralmedex.models;

/**
 * Payload of a city update; the app reads nothing from it.
 */
public class ResponseCityUpdate {
}
