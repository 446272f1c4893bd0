/*
 * Turns car-related entities into INSERT OR REPLACE statements for Room, with kind choosing both
 * the target table and how bind reads the entity. Kind 0 writes CarCapabilities, 1 writes Car, 2
 * writes CarDetail, and any other value writes CarProperties. The same kind drives createQuery and
 * bind, and owner must be the matching DAO, whose converters field is read during binding. Scalars
 * are bound directly, Booleans as 1 or 0, a Date as its millisecond count, and lists or nested
 * objects as the string from AppSession.serializer().h. Each value with a null check becomes SQL
 * NULL when it is null.
 */
package app.car.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.ui.cars.AppSession;

import app.data.Converters;

import app.car.model.ActiveCar;
import app.car.model.CarLocation;
import app.car.model.CarProperty;
import app.car.model.GpsPoint;

import app.menu.MenuLink;

import app.car.capabilities.CarCapabilities;

import com.prirotor.app.entity.car.CarDetailModel;
import com.prirotor.app.entity.car.CarModel;
import com.prirotor.app.entity.car.CarPropertiesModel;
import com.prirotor.app.repository.AppDatabase;

import java.util.Date;
import java.util.List;

import kotlin.Lazy;

public final class CarInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Selects the table; any value outside 0 to 2 is treated as CarProperties by both createQuery
     * and bind.
     */
    public final int kind;
    /**
     * bind casts this to CarCapabilitiesDao, CarDao, CarDetailDao or CarPropertiesDao according to
     * kind, so an owner that does not match throws ClassCastException on the first bind.
     */
    public final Object owner;

    public CarInsertAdapter(Object owner, AppDatabase database, int kind) {
        super(database);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final String createQuery() {
        // With OR REPLACE, SQLite deletes any existing row that conflicts on a unique or primary
        // key and then inserts the new one, so re-inserting with the same key overwrites the row
        // instead of failing. The placeholder counts are 2, 16, 25 and 10 for kinds 0, 1, 2 and
        // the default.
        switch (this.kind) {
            case 0:
                return "INSERT OR REPLACE INTO `CarCapabilities` (`id`,`boxProperties`) VALUES (?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `Car` (`id`,`fullModelName`,`registrationId`,`nick`,`gsmOnline`,`boxInfo`,`tankCapacity`,`pricePerKm`,`currency`,`iBeacon`,`requestTakeOver`,`customerType`,`canEdit`,`canSetup`,`externalHash`,`menuLink`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 2:
                return "INSERT OR REPLACE INTO `CarDetail` (`id`,`fuelName`,`vehicleBatteryRangeMax`,`vehicleBatteryCapacity`,`fuelConsumption`,`fuelCapacity`,`chatLink`,`adminPhone`,`canEditRide`,`canPrivate`,`canCorr`,`generalCodelistName`,`canEdit`,`canSetup`,`canTransport`,`externalHash`,`parkingPlaceName`,`parkingSpace`,`menuLink`,`modelNameId`,`fullModelName`,`registrationId`,`vin`,`parkingPlaceGpslat`,`parkingPlaceGpslng`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `CarProperties` (`idCar`,`dataTime`,`properties`,`location`,`requestTakeOver`,`customerType`,`hidden`,`private`,`rideSetting`,`transport`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * Positional indexes follow the column order that createQuery() returns for the same kind. Adding,
     * removing or reordering a column in one place without the other shifts every later value into
     * the wrong column. Each nullable value takes the bindNull branch when null, so no index is skipped.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Declared before the switch and used only by the default branch, for the transport
        // column.
        Integer transportingValue = null;
        // Cast inside each branch to the DAO type that matches kind.
        Object dao = this.owner;
        switch (this.kind) {
            case 0:
                // The entity cast must match kind; for example, a CarModel passed with kind 0
                // throws ClassCastException.
                CarCapabilities carCapabilities = (CarCapabilities) entity;
                // A null id is bound as NULL rather than skipped, so boxProperties stays at index
                // 2.
                if (carCapabilities.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, carCapabilities.getId());
                }
                Converters converters = (Converters) ((CarCapabilitiesDao) dao).converters;
                List boxProperties = carCapabilities.getBoxProperties();
                // The result of getClass() is discarded; the call throws NullPointerException if
                // converters is null, before anything from the entity is bound as text.
                converters.getClass();
                Lazy lazy = Converters.lazyInstance;
                // The list is bound as one text value produced by the serializer; a null result
                // goes to the bindNull branch.
                String boxPropertiesJson = AppSession.serializer().h(boxProperties);
                // Index 2 is the last placeholder for kind 0, so the statement is fully bound
                // after this branch.
                if (boxPropertiesJson == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, boxPropertiesJson);
                }
                break;
            case 1:
                CarModel carModel = (CarModel) entity;
                // carId goes to bindLong with no null check, so this branch never sets the id
                // column to NULL.
                statement.bindLong(1, carModel.getCarId());
                // Text columns at indexes 2 to 4 take fullModelName, registrationId and nick, in
                // that order.
                if (carModel.getFullModelName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, carModel.getFullModelName());
                }
                if (carModel.getRegistrationId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, carModel.getRegistrationId());
                }
                if (carModel.getNick() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, carModel.getNick());
                }
                // A Boolean maps to 1 for true and 0 for false, and a null Boolean stays null and
                // takes bindNull. For example, getGsmOnline() returning TRUE binds 1 at index 5,
                // and returning null binds NULL.
                Integer carGsmOnline = carModel.getGsmOnline() == null ? null : Integer.valueOf(carModel.getGsmOnline().booleanValue() ? 1 : 0);
                if (carGsmOnline == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, carGsmOnline.intValue());
                }
                // The converters field of this one DAO is read for boxInfo and again, further
                // down, for menuLinks.
                CarDao retrofitBuilder = (CarDao) dao;
                Converters converters2 = (Converters) retrofitBuilder.converters;
                ActiveCar boxInfo = carModel.getBoxInfo();
                converters2.getClass();
                Lazy lazy2 = Converters.lazyInstance;
                // The ActiveCar value is flattened into the single boxInfo column as text.
                String carBoxInfoJson = AppSession.serializer().h(boxInfo);
                if (carBoxInfoJson == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, carBoxInfoJson);
                }
                // tankCapacity and pricePerKm are unboxed and bound as REAL through bindDouble.
                if (carModel.getTankCapacity() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindDouble(7, carModel.getTankCapacity());
                }
                if (carModel.getPricePerKm() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, carModel.getPricePerKm());
                }
                if (carModel.getCurrency() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, carModel.getCurrency());
                }
                // iBeacon is bound as text at index 10, right after currency.
                if (carModel.getIBeacon() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, carModel.getIBeacon());
                }
                Integer carRequestTakeOver = carModel.getRequestTakeOver() == null ? null : Integer.valueOf(carModel.getRequestTakeOver().booleanValue() ? 1 : 0);
                if (carRequestTakeOver == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, carRequestTakeOver.intValue());
                }
                if (carModel.getCustomerType() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, carModel.getCustomerType());
                }
                // canEdit and canSetup follow the same 1, 0 or NULL mapping, at indexes 13 and 14.
                Integer carCanEdit = carModel.getCanEdit() == null ? null : Integer.valueOf(carModel.getCanEdit().booleanValue() ? 1 : 0);
                if (carCanEdit == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, carCanEdit.intValue());
                }
                Integer carCanSetup = carModel.getCanSetup() == null ? null : Integer.valueOf(carModel.getCanSetup().booleanValue() ? 1 : 0);
                if (carCanSetup == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, carCanSetup.intValue());
                }
                if (carModel.getExternalHash() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, carModel.getExternalHash());
                }
                // menuLink is the last Car column, so this string lands at index 16, which matches
                // the final placeholder in the kind-1 query.
                List<MenuLink> menuLinks = carModel.getMenuLinks();
                ((Converters) retrofitBuilder.converters).getClass();
                String carMenuLinksJson = AppSession.serializer().h(menuLinks);
                if (carMenuLinksJson == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, carMenuLinksJson);
                }
                break;
            case 2:
                CarDetailModel carDetailModel = (CarDetailModel) entity;
                // carId fills id at index 1, here too without a null check.
                statement.bindLong(1, carDetailModel.getCarId());
                if (carDetailModel.getFuelName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, carDetailModel.getFuelName());
                }
                // Indexes 3 to 6 hold the battery range, battery capacity, fuel consumption and
                // fuel capacity as REAL values through bindDouble.
                if (carDetailModel.getVehicleBatteryRangeMax() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindDouble(3, carDetailModel.getVehicleBatteryRangeMax());
                }
                if (carDetailModel.getVehicleBatteryCapacity() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindDouble(4, carDetailModel.getVehicleBatteryCapacity());
                }
                if (carDetailModel.getFuelConsumption() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, carDetailModel.getFuelConsumption());
                }
                if (carDetailModel.getFuelCapacity() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, carDetailModel.getFuelCapacity());
                }
                if (carDetailModel.getChatLink() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, carDetailModel.getChatLink());
                }
                if (carDetailModel.getAdminPhone() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, carDetailModel.getAdminPhone());
                }
                // Indexes 9 to 11 and 13 to 15 all hold Booleans as 1, 0 or NULL;
                // generalCodelistName at index 12 is the only text column between them.
                Integer detailCanEditRide = carDetailModel.getCanEditRide() == null ? null : Integer.valueOf(carDetailModel.getCanEditRide().booleanValue() ? 1 : 0);
                if (detailCanEditRide == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, detailCanEditRide.intValue());
                }
                Integer detailCanPrivate = carDetailModel.getCanPrivate() == null ? null : Integer.valueOf(carDetailModel.getCanPrivate().booleanValue() ? 1 : 0);
                if (detailCanPrivate == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, detailCanPrivate.intValue());
                }
                // getCanCorrectLogBook feeds the column named canCorr at index 11; the names
                // differ, but the position matches the query.
                Integer detailCanCorrectLogBook = carDetailModel.getCanCorrectLogBook() == null ? null : Integer.valueOf(carDetailModel.getCanCorrectLogBook().booleanValue() ? 1 : 0);
                if (detailCanCorrectLogBook == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, detailCanCorrectLogBook.intValue());
                }
                if (carDetailModel.getGeneralCodelistName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, carDetailModel.getGeneralCodelistName());
                }
                Integer detailCanEdit = carDetailModel.getCanEdit() == null ? null : Integer.valueOf(carDetailModel.getCanEdit().booleanValue() ? 1 : 0);
                if (detailCanEdit == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, detailCanEdit.intValue());
                }
                Integer detailCanSetup = carDetailModel.getCanSetup() == null ? null : Integer.valueOf(carDetailModel.getCanSetup().booleanValue() ? 1 : 0);
                if (detailCanSetup == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, detailCanSetup.intValue());
                }
                // The condition is written the other way round from its neighbours but gives the
                // same mapping: true binds 1, false binds 0, and null binds NULL.
                Integer detailCanTransport = carDetailModel.getCanTransport() != null ? Integer.valueOf(carDetailModel.getCanTransport().booleanValue() ? 1 : 0) : null;
                if (detailCanTransport == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, detailCanTransport.intValue());
                }
                if (carDetailModel.getExternalHash() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, carDetailModel.getExternalHash());
                }
                // The parking place name and parking space are text columns at indexes 17 and 18.
                if (carDetailModel.getParkingPlaceName() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, carDetailModel.getParkingPlaceName());
                }
                if (carDetailModel.getParkingSpace() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, carDetailModel.getParkingSpace());
                }
                // converters3 must come from a CarDetailDao owner, and the menu links go to index
                // 19, between parkingSpace and modelNameId.
                Converters converters3 = (Converters) ((CarDetailDao) dao).converters;
                List<MenuLink> menuLinks2 = carDetailModel.getMenuLinks();
                converters3.getClass();
                String detailMenuLinksJson = AppSession.serializer().h(menuLinks2);
                if (detailMenuLinksJson == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, detailMenuLinksJson);
                }
                if (carDetailModel.getModelNameId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, carDetailModel.getModelNameId());
                }
                // fullModelName, registrationId and vin fill indexes 21 to 23 as text.
                if (carDetailModel.getFullModelName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, carDetailModel.getFullModelName());
                }
                if (carDetailModel.getRegistrationId() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, carDetailModel.getRegistrationId());
                }
                if (carDetailModel.getVin() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, carDetailModel.getVin());
                }
                // The GPS point is split into two REAL columns rather than stored as one text
                // value. For a point whose lat is 50.08 and whose lng is null, index 24 gets 50.08
                // and index 25 gets NULL.
                GpsPoint parkingPlaceGps = carDetailModel.getParkingPlaceGps();
                if (parkingPlaceGps != null) {
                    if (parkingPlaceGps.getLat() == null) {
                        statement.bindNull(24);
                    } else {
                        statement.bindDouble(24, parkingPlaceGps.getLat());
                    }
                    if (parkingPlaceGps.getLng() == null) {
                        statement.bindNull(25);
                    } else {
                        statement.bindDouble(25, parkingPlaceGps.getLng());
                    }
                } else {
                    // With no point, both columns are still bound as NULL, so all 25 placeholders
                    // receive a value.
                    statement.bindNull(24);
                    statement.bindNull(25);
                }
                break;
            default:
                // Any kind other than 0, 1 or 2 expects a CarPropertiesModel entity and a
                // CarPropertiesDao owner.
                CarPropertiesModel carPropertiesModel = (CarPropertiesModel) entity;
                // Unlike kinds 1 and 2, this id has a null check and can bind NULL.
                if (carPropertiesModel.getCarId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, carPropertiesModel.getCarId());
                }
                CarPropertiesDao carPropertiesDao = (CarPropertiesDao) dao;
                // converters4 must come from the CarPropertiesDao owner.
                Converters converters4 = (Converters) carPropertiesDao.converters;
                Date dataTime = carPropertiesModel.getDataTime();
                converters4.getClass();
                // The Date is stored as the millisecond count from getTime(); for example, a Date
                // whose getTime() is 1500 binds 1500, and a null Date binds NULL.
                Long dataTimeMillis = dataTime != null ? Long.valueOf(dataTime.getTime()) : null;
                if (dataTimeMillis == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, dataTimeMillis.longValue());
                }
                List<CarProperty> properties = carPropertiesModel.getProperties();
                ((Converters) carPropertiesDao.converters).getClass();
                Lazy lazy3 = Converters.lazyInstance;
                // properties and location each become one text column, at indexes 3 and 4.
                String propertiesJson = AppSession.serializer().h(properties);
                if (propertiesJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, propertiesJson);
                }
                CarLocation location = carPropertiesModel.getLocation();
                // location goes straight to the serializer without first reading the DAO's
                // converters.
                String locationJson = AppSession.serializer().h(location);
                if (locationJson == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, locationJson);
                }
                // requestTakeOver, private, rideSetting and transport use the 1, 0 or NULL
                // mapping, at indexes 5, 8, 9 and 10.
                Integer propertiesRequestTakeOver = carPropertiesModel.getRequestTakeOver() == null ? null : Integer.valueOf(carPropertiesModel.getRequestTakeOver().booleanValue() ? 1 : 0);
                if (propertiesRequestTakeOver == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, propertiesRequestTakeOver.intValue());
                }
                if (carPropertiesModel.getCustomerType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, carPropertiesModel.getCustomerType());
                }
                // hidden is bound as a number through bindLong, not through the 1 or 0 Boolean
                // mapping used by the next columns.
                if (carPropertiesModel.getHidden() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, carPropertiesModel.getHidden());
                }
                // isPrivate feeds the column named private at index 8.
                Integer propertiesPrivate = carPropertiesModel.isPrivate() == null ? null : Integer.valueOf(carPropertiesModel.isPrivate().booleanValue() ? 1 : 0);
                if (propertiesPrivate == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, propertiesPrivate.intValue());
                }
                Integer propertiesRideSetting = carPropertiesModel.getRideSetting() == null ? null : Integer.valueOf(carPropertiesModel.getRideSetting().booleanValue() ? 1 : 0);
                if (propertiesRideSetting == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, propertiesRideSetting.intValue());
                }
                // transportingValue starts as null before the switch, so a null getTransporting
                // reaches the bindNull branch.
                if (carPropertiesModel.getTransporting() != null) {
                    transportingValue = Integer.valueOf(carPropertiesModel.getTransporting().booleanValue() ? 1 : 0);
                }
                // For example, getTransporting() returning FALSE sets transportingValue to 0, and
                // 0 is bound at index 10.
                if (transportingValue == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, transportingValue.intValue());
                }
                break;
        }
    }
}
