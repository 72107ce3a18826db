/*
 * Stores mediation parameters in a string-keyed map and reads them back as typed values. Each
 * typed getter first resolves the raw value through getObjectOrNull, which falls back to the
 * caller's default only when the key is absent. It then hands that value and the same default to
 * the DataConverter for conversion. The map can be changed through put and clear, and getData
 * exposes it directly.
 */
package io.bidmachine.unified;

import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;
import io.bidmachine.utils.data.SmartDataConverter;

import java.util.HashMap;
import java.util.Map;

public class AdObjectMediationParams implements UnifiedMediationParams {

    private final Map<String, Object> params;
    private final DataConverter dataConverter;

    public AdObjectMediationParams() {
        this(new HashMap<String, Object>(), new SmartDataConverter());
    }

    /**
     * The map is kept by reference, not copied, so outside changes to it show through the getters.
     */
    public AdObjectMediationParams(Map<String, Object> params, DataConverter dataConverter) {
        this.params = params;
        this.dataConverter = dataConverter;
    }

    @Override
    public boolean contains(String key) {
        return params.containsKey(key);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        // The default is passed twice: once as the raw value when the key is missing, and again as
        // the converter's fallback.
        return dataConverter.toBoolean(getObjectOrNull(key, def), def);
    }

    @Nullable
    @Override
    public Boolean getBooleanOrNull(String key, @Nullable Boolean def) {
        return dataConverter.toBooleanOrNull(getObjectOrNull(key, def), def);
    }

    @Override
    public double getDouble(String key, double def) {
        return dataConverter.toDouble(getObjectOrNull(key, def), def);
    }

    @Nullable
    @Override
    public Double getDoubleOrNull(String key, @Nullable Double def) {
        return dataConverter.toDoubleOrNull(getObjectOrNull(key, def), def);
    }

    @Override
    public float getFloat(String key, float def) {
        return dataConverter.toFloat(getObjectOrNull(key, def), def);
    }

    @Nullable
    @Override
    public Float getFloatOrNull(String key, @Nullable Float def) {
        return dataConverter.toFloatOrNull(getObjectOrNull(key, def), def);
    }

    @Override
    public int getInteger(String key, int def) {
        return dataConverter.toInteger(getObjectOrNull(key, def), def);
    }

    @Nullable
    @Override
    public Integer getIntegerOrNull(String key, @Nullable Integer def) {
        return dataConverter.toIntegerOrNull(getObjectOrNull(key, def), def);
    }

    @Nullable
    @Override
    public Object getObjectOrNull(String key, @Nullable Object def) {
        // contains is checked instead of relying on get returning null, so a key mapped to null
        // yields null rather than the default. For example, after put("a", null),
        // getObjectOrNull("a", 5) returns null.
        if (contains(key)) {
            return params.get(key);
        }
        return def;
    }

    @Nullable
    @Override
    public <T> T getOrNull(String key, @Nullable T def) throws Exception {
        return dataConverter.toOrNull(getObjectOrNull(key, def), def);
    }

    @Nullable
    @Override
    public String getStringOrNull(String key, @Nullable String def) {
        return dataConverter.toStringOrNull(getObjectOrNull(key, def), def);
    }

    public void clear() {
        params.clear();
    }

    /**
     * Returns the live map, so edits made through it affect later reads.
     */
    public Map<String, Object> getData() {
        return params;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }
}
