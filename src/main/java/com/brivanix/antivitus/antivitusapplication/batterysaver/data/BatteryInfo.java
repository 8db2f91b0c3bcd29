package com.brivanix.antivitus.antivitusapplication.batterysaver.data;

/**
 * Last battery reading, copied from the ACTION_BATTERY_CHANGED extras. Every field starts at 0,
 * and a level or scale of 0 means no reading has arrived yet.
 */
public class BatteryInfo {
    private int health;
    private int level;
    private int plugged;
    private int scale;
    private int status;
    private String technology;
    // Tenths of a degree Celsius, as the broadcast sends it.
    private int temperature;
    private int voltage;

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }
}
