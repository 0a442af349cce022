package com.weldanor.utils.user_interface;

/**
 * Where a screen opened by FragmentController points: a place (latitude, longitude) and an item id.
 */
public class NavigationData {
    private Double latitude;
    private Double longitude;
    private int id;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setId(int id) {
        this.id = id;
    }
}
