package app.main;

import yo.lib.mp.gl.MomentModel;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.Location;

/**
 * The main window's model: its main location and the moment it shows.
 */
public class WindowModel {
    private final Location location = new Location(YoModel.INSTANCE.getLocationManager());
    private final MomentModel momentModel = new MomentModel(location);

    public Location getLocation() {
        return location;
    }

    public MomentModel getMomentModel() {
        return momentModel;
    }
}
