/*
 * Keeps a lookup table that turns each VehicleField constant into a fixed case number from 1 to
 * 30, so that code can switch on these numbers. The static initializer builds the whole table
 * once, when the class is first used, and publishes it through the single public array. Code that
 * uses it indexes the array by a constant's ordinal() and branches on the number it gets back.
 */
package app.bluetooth.service;

import app.vehicle.VehicleField;

public abstract class VehicleFieldSwitchMap {
    /**
     * Indexed by VehicleField ordinal. A constant that gets no number here reads as 0, which
     * matches none of the case numbers 1 to 30.
     */
    public static final int[] $SwitchMap$b6$VehicleField;

    static {
        // The array is sized from values().length, so every ordinal the enum has at runtime is a
        // valid index, even if the enum has grown.
        int[] ordinals = new int[VehicleField.values().length];
        // Each assignment has its own try block. If a constant is missing from the enum at
        // runtime, only that entry is skipped, and the rest of the table is still filled.
        try {
            ordinals[VehicleField.RIDE_STATE_ENUM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.ENGINE_RUNNING_BOOLEAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.RIDE_ENABLED_ENUM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.DOORS_BITWISE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.WINDOWS_BITWISE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.LIGHTS_BITWISE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.LOCKED_BOOLEAN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.ENGINE_ON_BOOLEAN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // Case numbers follow the order of these blocks, not the enum's own order.
            // BOX_MODE_ENUM always maps to 9 whatever its ordinal is.
            ordinals[VehicleField.BOX_MODE_ENUM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.BATTERY_VOLTAGE_CENTIVOLTS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.BATTERY_STATUS_ENUM.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.SECURE_BY_APP.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.HEART_BEAT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.KEYLESS_ALLOWED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.ENGINE_STARTED_REMOTELY.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.HEATING_STATUS.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.TEMP_INSIDE_CELSIUS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.TEMP_OUTSIDE_CELSIUS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.AIR_HUMIDITY_PERCENT.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.INTERNAL_BATTERY_PERCENT.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.CURRENT_SPEED_KM_PER_HOUR.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.KEY_STATUS_BOOLEAN.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.IMMOBILIZED_BOOLEAN.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.EV_BATTERY_LEVEL_PERCENT.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.EV_BATTERY_CHARGING_BOOLEAN.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.FUEL_VOLUME_LITERS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.ENGINE_RPM_NUMBER.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.ODOMETER_KILOMETERS.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.PRIVATE_TRIP_ENABLED.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleField.DRIVER_NAME_STRING.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        // The field is set only after every entry is written, so readers never see a partly built
        // table.
        $SwitchMap$b6$VehicleField = ordinals;
    }
}
