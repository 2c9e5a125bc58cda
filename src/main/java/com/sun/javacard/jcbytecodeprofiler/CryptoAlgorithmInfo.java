/*
 * Pairs an algorithm name with its constant value and one of six TYPE_ categories.
 */
package com.sun.javacard.jcbytecodeprofiler;

public class CryptoAlgorithmInfo {
    public static int TYPE_NON_FLEX = 0;
    public static int TYPE_FLEX_CIPHER_ALG = 1;
    public static int TYPE_FLEX_PAD_ALG = 2;
    public static int TYPE_FLEX_MEM = 3;
    public static int TYPE_FLEX_KEY_LENGTH = 4;
    public static int TYPE_FLEX_MD_ALG = 5;

    public int algorhtimConstantValue;
    public String algorithmName;
    public int valueType = TYPE_NON_FLEX;

    public CryptoAlgorithmInfo (String name, int value) {

        this.algorhtimConstantValue = value;
        this.algorithmName = name;
    }

    /**
     * Use this constructor to tag a value with a flex category from 1 to 5. The two-argument
     * constructor leaves the type at TYPE_NON_FLEX.
     */
    public CryptoAlgorithmInfo (String name, int value, int type) {

        this.algorhtimConstantValue = value;
        this.algorithmName = name;
        this.valueType = type;
    }

}
