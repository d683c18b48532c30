/*
 * Holds a height and weight record and reads its text values back as floats.
 */
package com.alnedex.pd.record.content.hw;

/**
 * 身高体重记录的内容：height (cm) 与 weight (kg) 以文字保存，例如 "170.0"
 */
public class HWContent {

    public String height;
    public String weight;

    public float getHeight() {
        return parse(height);
    }

    public float getWeight() {
        return parse(weight);
    }

    private static float parse(String value) {
        try {
            // Null, empty or non-numeric text such as "abc" is caught and read as 0.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0f;
        }
    }
}
