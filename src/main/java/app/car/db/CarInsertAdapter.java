package app.car.db;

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

/**
 * One adapter serves four tables, chosen by kind: 0 CarCapabilities, 1 Car, 2 CarDetail, and any
 * other value CarProperties. The owner and each entity must match that kind, since both are cast
 * unchecked and a mismatch throws ClassCastException.
 */
public final class CarInsertAdapter extends A0.d_2 {
    public final int kind;
    public final Object owner;

    public CarInsertAdapter(Object owner, AppDatabase database, int kind) {
        super(database);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * INSERT OR REPLACE makes SQLite replace an existing row with the same key instead of failing,
     * so writing a car twice keeps only the latest values. The placeholder counts per kind are 2,
     * 16, 25 and 10.
     */
    @Override
    public final String l() {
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
     * Positional indexes follow the column order that l() returns for the same kind. Adding,
     * removing or reordering a column in one place without the other shifts every later value into
     * the wrong column. Each nullable value takes the q branch when null, so no index is skipped.
     */
    @Override
    public final void x(G0.k_2 statement, Object entity) {
        Integer transportingValue = null;
        Object dao = this.owner;
        switch (this.kind) {
            case 0:
                CarCapabilities carCapabilities = (CarCapabilities) entity;
                // Here and in the default kind the key may be null, while kinds 1 and 2 bind the
                // car id without a null check.
                if (carCapabilities.getId() == null) {
                    statement.q(1);
                } else {
                    statement.F(1, carCapabilities.getId());
                }
                // For kind 0 the owner must be an IncludedLayouts.
                Converters converters = (Converters) ((CarCapabilitiesDao) dao).converters;
                List boxProperties = carCapabilities.getBoxProperties();
                converters.getClass();
                Lazy lazy = Converters.lazyInstance;
                // The list is bound as one text value produced by the serializer; a null result
                // goes to the q branch.
                String boxPropertiesJson = AppSession.serializer().h(boxProperties);
                if (boxPropertiesJson == null) {
                    statement.q(2);
                } else {
                    statement.l(2, boxPropertiesJson);
                }
                break;
            case 1:
                CarModel carModel = (CarModel) entity;
                statement.F(1, carModel.getCarId());
                if (carModel.getFullModelName() == null) {
                    statement.q(2);
                } else {
                    statement.l(2, carModel.getFullModelName());
                }
                if (carModel.getRegistrationId() == null) {
                    statement.q(3);
                } else {
                    statement.l(3, carModel.getRegistrationId());
                }
                if (carModel.getNick() == null) {
                    statement.q(4);
                } else {
                    statement.l(4, carModel.getNick());
                }
                // A Boolean becomes 1 or 0, and null is kept apart from false: TRUE gives 1, FALSE
                // gives 0, and null goes to q. Every Boolean column below uses the same mapping.
                Integer carGsmOnline = carModel.getGsmOnline() == null ? null : Integer.valueOf(carModel.getGsmOnline().booleanValue() ? 1 : 0);
                if (carGsmOnline == null) {
                    statement.q(5);
                } else {
                    statement.F(5, carGsmOnline.intValue());
                }
                // For kind 1 the owner must be a RetrofitBuilder.
                CarDao retrofitBuilder = (CarDao) dao;
                Converters converters2 = (Converters) retrofitBuilder.converters;
                ActiveCar boxInfo = carModel.getBoxInfo();
                converters2.getClass();
                Lazy lazy2 = Converters.lazyInstance;
                String carBoxInfoJson = AppSession.serializer().h(boxInfo);
                if (carBoxInfoJson == null) {
                    statement.q(6);
                } else {
                    statement.l(6, carBoxInfoJson);
                }
                if (carModel.getTankCapacity() == null) {
                    statement.q(7);
                } else {
                    // o takes the value first and the index second, the reverse order of the l and
                    // F calls.
                    statement.o(carModel.getTankCapacity(), 7);
                }
                if (carModel.getPricePerKm() == null) {
                    statement.q(8);
                } else {
                    statement.o(carModel.getPricePerKm(), 8);
                }
                if (carModel.getCurrency() == null) {
                    statement.q(9);
                } else {
                    statement.l(9, carModel.getCurrency());
                }
                if (carModel.getIBeacon() == null) {
                    statement.q(10);
                } else {
                    statement.l(10, carModel.getIBeacon());
                }
                Integer carRequestTakeOver = carModel.getRequestTakeOver() == null ? null : Integer.valueOf(carModel.getRequestTakeOver().booleanValue() ? 1 : 0);
                if (carRequestTakeOver == null) {
                    statement.q(11);
                } else {
                    statement.F(11, carRequestTakeOver.intValue());
                }
                if (carModel.getCustomerType() == null) {
                    statement.q(12);
                } else {
                    statement.l(12, carModel.getCustomerType());
                }
                Integer carCanEdit = carModel.getCanEdit() == null ? null : Integer.valueOf(carModel.getCanEdit().booleanValue() ? 1 : 0);
                if (carCanEdit == null) {
                    statement.q(13);
                } else {
                    statement.F(13, carCanEdit.intValue());
                }
                Integer carCanSetup = carModel.getCanSetup() == null ? null : Integer.valueOf(carModel.getCanSetup().booleanValue() ? 1 : 0);
                if (carCanSetup == null) {
                    statement.q(14);
                } else {
                    statement.F(14, carCanSetup.intValue());
                }
                if (carModel.getExternalHash() == null) {
                    statement.q(15);
                } else {
                    statement.l(15, carModel.getExternalHash());
                }
                // menuLinks is serialized the same way as boxInfo and fills the last column, 16.
                List<MenuLink> menuLinks = carModel.getMenuLinks();
                ((Converters) retrofitBuilder.converters).getClass();
                String carMenuLinksJson = AppSession.serializer().h(menuLinks);
                if (carMenuLinksJson == null) {
                    statement.q(16);
                } else {
                    statement.l(16, carMenuLinksJson);
                }
                break;
            case 2:
                CarDetailModel carDetailModel = (CarDetailModel) entity;
                // The car id is bound without a null check, unlike the key in kinds 0 and 3.
                statement.F(1, carDetailModel.getCarId());
                if (carDetailModel.getFuelName() == null) {
                    statement.q(2);
                } else {
                    statement.l(2, carDetailModel.getFuelName());
                }
                if (carDetailModel.getVehicleBatteryRangeMax() == null) {
                    statement.q(3);
                } else {
                    statement.o(carDetailModel.getVehicleBatteryRangeMax(), 3);
                }
                if (carDetailModel.getVehicleBatteryCapacity() == null) {
                    statement.q(4);
                } else {
                    statement.o(carDetailModel.getVehicleBatteryCapacity(), 4);
                }
                if (carDetailModel.getFuelConsumption() == null) {
                    statement.q(5);
                } else {
                    statement.o(carDetailModel.getFuelConsumption(), 5);
                }
                if (carDetailModel.getFuelCapacity() == null) {
                    statement.q(6);
                } else {
                    statement.o(carDetailModel.getFuelCapacity(), 6);
                }
                if (carDetailModel.getChatLink() == null) {
                    statement.q(7);
                } else {
                    statement.l(7, carDetailModel.getChatLink());
                }
                if (carDetailModel.getAdminPhone() == null) {
                    statement.q(8);
                } else {
                    statement.l(8, carDetailModel.getAdminPhone());
                }
                Integer detailCanEditRide = carDetailModel.getCanEditRide() == null ? null : Integer.valueOf(carDetailModel.getCanEditRide().booleanValue() ? 1 : 0);
                if (detailCanEditRide == null) {
                    statement.q(9);
                } else {
                    statement.F(9, detailCanEditRide.intValue());
                }
                Integer detailCanPrivate = carDetailModel.getCanPrivate() == null ? null : Integer.valueOf(carDetailModel.getCanPrivate().booleanValue() ? 1 : 0);
                if (detailCanPrivate == null) {
                    statement.q(10);
                } else {
                    statement.F(10, detailCanPrivate.intValue());
                }
                // Column canCorr is filled from getCanCorrectLogBook, so the column and getter
                // names differ.
                Integer detailCanCorrectLogBook = carDetailModel.getCanCorrectLogBook() == null ? null : Integer.valueOf(carDetailModel.getCanCorrectLogBook().booleanValue() ? 1 : 0);
                if (detailCanCorrectLogBook == null) {
                    statement.q(11);
                } else {
                    statement.F(11, detailCanCorrectLogBook.intValue());
                }
                if (carDetailModel.getGeneralCodelistName() == null) {
                    statement.q(12);
                } else {
                    statement.l(12, carDetailModel.getGeneralCodelistName());
                }
                Integer detailCanEdit = carDetailModel.getCanEdit() == null ? null : Integer.valueOf(carDetailModel.getCanEdit().booleanValue() ? 1 : 0);
                if (detailCanEdit == null) {
                    statement.q(13);
                } else {
                    statement.F(13, detailCanEdit.intValue());
                }
                Integer detailCanSetup = carDetailModel.getCanSetup() == null ? null : Integer.valueOf(carDetailModel.getCanSetup().booleanValue() ? 1 : 0);
                if (detailCanSetup == null) {
                    statement.q(14);
                } else {
                    statement.F(14, detailCanSetup.intValue());
                }
                Integer detailCanTransport = carDetailModel.getCanTransport() != null ? Integer.valueOf(carDetailModel.getCanTransport().booleanValue() ? 1 : 0) : null;
                if (detailCanTransport == null) {
                    statement.q(15);
                } else {
                    statement.F(15, detailCanTransport.intValue());
                }
                if (carDetailModel.getExternalHash() == null) {
                    statement.q(16);
                } else {
                    statement.l(16, carDetailModel.getExternalHash());
                }
                if (carDetailModel.getParkingPlaceName() == null) {
                    statement.q(17);
                } else {
                    statement.l(17, carDetailModel.getParkingPlaceName());
                }
                if (carDetailModel.getParkingSpace() == null) {
                    statement.q(18);
                } else {
                    statement.l(18, carDetailModel.getParkingSpace());
                }
                // For kind 2 the owner must be a CarDetailDao.
                Converters converters3 = (Converters) ((CarDetailDao) dao).converters;
                List<MenuLink> menuLinks2 = carDetailModel.getMenuLinks();
                converters3.getClass();
                String detailMenuLinksJson = AppSession.serializer().h(menuLinks2);
                if (detailMenuLinksJson == null) {
                    statement.q(19);
                } else {
                    statement.l(19, detailMenuLinksJson);
                }
                if (carDetailModel.getModelNameId() == null) {
                    statement.q(20);
                } else {
                    statement.F(20, carDetailModel.getModelNameId());
                }
                if (carDetailModel.getFullModelName() == null) {
                    statement.q(21);
                } else {
                    statement.l(21, carDetailModel.getFullModelName());
                }
                if (carDetailModel.getRegistrationId() == null) {
                    statement.q(22);
                } else {
                    statement.l(22, carDetailModel.getRegistrationId());
                }
                if (carDetailModel.getVin() == null) {
                    statement.q(23);
                } else {
                    statement.l(23, carDetailModel.getVin());
                }
                // The point is split into columns 24 and 25. A missing point sends both to q,
                // while a point with only one coordinate fills just that one.
                GpsPoint parkingPlaceGps = carDetailModel.getParkingPlaceGps();
                if (parkingPlaceGps != null) {
                    if (parkingPlaceGps.getLat() == null) {
                        statement.q(24);
                    } else {
                        statement.o(parkingPlaceGps.getLat(), 24);
                    }
                    if (parkingPlaceGps.getLng() == null) {
                        statement.q(25);
                    } else {
                        statement.o(parkingPlaceGps.getLng(), 25);
                    }
                } else {
                    statement.q(24);
                    statement.q(25);
                }
                break;
            default:
                CarPropertiesModel carPropertiesModel = (CarPropertiesModel) entity;
                if (carPropertiesModel.getCarId() == null) {
                    statement.q(1);
                } else {
                    statement.F(1, carPropertiesModel.getCarId());
                }
                // For the default kind the owner must be a CarPropertiesDao.
                CarPropertiesDao carPropertiesDao = (CarPropertiesDao) dao;
                Converters converters4 = (Converters) carPropertiesDao.converters;
                Date dataTime = carPropertiesModel.getDataTime();
                converters4.getClass();
                // dataTime is stored as epoch milliseconds, so a Date one second after the epoch
                // is bound as 1000.
                Long dataTimeMillis = dataTime != null ? Long.valueOf(dataTime.getTime()) : null;
                if (dataTimeMillis == null) {
                    statement.q(2);
                } else {
                    statement.F(2, dataTimeMillis.longValue());
                }
                List<CarProperty> properties = carPropertiesModel.getProperties();
                ((Converters) carPropertiesDao.converters).getClass();
                Lazy lazy3 = Converters.lazyInstance;
                String propertiesJson = AppSession.serializer().h(properties);
                if (propertiesJson == null) {
                    statement.q(3);
                } else {
                    statement.l(3, propertiesJson);
                }
                // The location object is serialized to text like the property list above.
                CarLocation location = carPropertiesModel.getLocation();
                String locationJson = AppSession.serializer().h(location);
                if (locationJson == null) {
                    statement.q(4);
                } else {
                    statement.l(4, locationJson);
                }
                Integer propertiesRequestTakeOver = carPropertiesModel.getRequestTakeOver() == null ? null : Integer.valueOf(carPropertiesModel.getRequestTakeOver().booleanValue() ? 1 : 0);
                if (propertiesRequestTakeOver == null) {
                    statement.q(5);
                } else {
                    statement.F(5, propertiesRequestTakeOver.intValue());
                }
                if (carPropertiesModel.getCustomerType() == null) {
                    statement.q(6);
                } else {
                    statement.l(6, carPropertiesModel.getCustomerType());
                }
                // hidden is bound as getHidden returns it, not mapped to 1 or 0 like the Boolean
                // columns.
                if (carPropertiesModel.getHidden() == null) {
                    statement.q(7);
                } else {
                    statement.F(7, carPropertiesModel.getHidden());
                }
                Integer propertiesPrivate = carPropertiesModel.isPrivate() == null ? null : Integer.valueOf(carPropertiesModel.isPrivate().booleanValue() ? 1 : 0);
                if (propertiesPrivate == null) {
                    statement.q(8);
                } else {
                    statement.F(8, propertiesPrivate.intValue());
                }
                Integer propertiesRideSetting = carPropertiesModel.getRideSetting() == null ? null : Integer.valueOf(carPropertiesModel.getRideSetting().booleanValue() ? 1 : 0);
                if (propertiesRideSetting == null) {
                    statement.q(9);
                } else {
                    statement.F(9, propertiesRideSetting.intValue());
                }
                // transportingValue starts as null before the switch, so a null getTransporting
                // reaches the q branch.
                if (carPropertiesModel.getTransporting() != null) {
                    transportingValue = Integer.valueOf(carPropertiesModel.getTransporting().booleanValue() ? 1 : 0);
                }
                if (transportingValue == null) {
                    statement.q(10);
                } else {
                    statement.F(10, transportingValue.intValue());
                }
                break;
        }
    }
}
