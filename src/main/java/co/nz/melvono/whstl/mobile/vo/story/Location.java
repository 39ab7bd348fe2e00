package co.nz.melvono.whstl.mobile.vo.story;

import java.io.Serializable;
import java.util.List;

/**
 * Where a story is; coordinates are [latitude, longitude].
 */
public class Location implements Serializable {
    private List<Double> coordinates;

    public List<Double> getCoordinates() {
        return coordinates;
    }
}
