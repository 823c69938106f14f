/*
 * Converts weight between kilograms and pounds and length between centimetres and inches, and
 * returns the weight and length factors as strings. The weight conversions pass through
 * adjustResult, which returns its input unchanged, so 10 kg gives a plain product of 22.046225 lb.
 */
package com.braneren.toolkit;

public class UnitToolkit
{
    public final static float ROUNDING_RANGE = 100f;

    public static float kgToPound(float value)
    {
        float result = (value * 2.2046225f);
        return adjustResult(result);
    }

    public static float poundToKg(float value)
    {
        float result = (value *  0.45359236f);
        return adjustResult(result);
    }

    public static float cmToInch(float value)
    {
        return (value * 0.39370078f);
    }

    public static float inchToCm(float value)
    {
        return (value * 2.54f);
    }

    public static String getWeightMultiplier(boolean toKg)
    {
        return toKg ? "0.45359237" : "2.20462262";
    }

    public static String getLengthMultiplier(boolean toCm)
    {
        return toCm ? "2.54" : "0.393700787";
    }

    /**
     * Divides by 1000 when toMl is set and by 128 otherwise, so 2500 with toMl set gives 2.5 and
     * 256 without it gives 2. A zero value returns 0 directly.
     */
    public static float recalculateToGreaterUnit(float value, boolean toMl)
    {
        return ((value != 0) ? (value / (toMl ? 1000 : 128)) : 0);
    }

    public static float adjustResult(float value)
    {
        return adjustResult(value, ROUNDING_RANGE);
    }

    // Rounding is currently disabled; the value is returned unchanged.
    public static float adjustResult(float value, float range)
    {
        return value;
    }
}
