/*
 * Holds the values that one car entry needs for display as a fixed set of fields, plus a text form
 * for logging. Every field is final and is set once by the constructor.
 */
package app.car.db;

import java.util.List;

import app.car.model.ActiveCar;
import cars.CarsViewModel;

public final class CarView {
    public final long carId;
    public final CharSequence singleLineName;
    public final CharSequence title;
    public final CharSequence subtitle;
    public final ActiveCar boxInfo;
    public final boolean active;
    public final Boolean needsInspection;
    public final boolean favorite;
    public final String imageUrl;
    public final boolean canManageDefects;
    public final boolean canReturn;
    public final List menuLinks;
    public final CarsViewModel listener;

    /**
     * The String arguments are stored in CharSequence fields, and menuLinks keeps the list
     * reference it is given, so later changes to that list show through here. needsInspection is a
     * Boolean and may be null.
     */
    public CarView(long carId, String singleLineName, String title, String subtitle, ActiveCar boxInfo, boolean active, Boolean needsInspection, boolean favorite, String imageUrl, boolean canManageDefects, boolean canReturn, List menuLinks, CarsViewModel listener) {
        this.carId = carId;
        this.singleLineName = singleLineName;
        this.title = title;
        this.subtitle = subtitle;
        this.boxInfo = boxInfo;
        this.active = active;
        this.needsInspection = needsInspection;
        this.favorite = favorite;
        this.imageUrl = imageUrl;
        this.canManageDefects = canManageDefects;
        this.canReturn = canReturn;
        this.menuLinks = menuLinks;
        this.listener = listener;
    }

    @Override
    public final String toString() {
        // Prints every field, including the listener through its own toString, and prints a null
        // value as "null".
        return "CarView(carId=" + this.carId + ", singleLineName=" + this.singleLineName + ", title=" + this.title + ", subtitle=" + this.subtitle + ", boxInfo=" + this.boxInfo + ", active=" + this.active + ", needsInspection=" + this.needsInspection + ", favorite=" + this.favorite + ", imageUrl=" + this.imageUrl + ", canManageDefects=" + this.canManageDefects + ", canReturn=" + this.canReturn + ", menuLinks=" + this.menuLinks + ", listener=" + this.listener + ")";
    }
}
