/*
 * Pairs each tenant build variant with a three-digit string code that getValue returns. Constants
 * are grouped by tenant, and the codes inside a group mostly share their leading digits; for
 * example, the AASTHA group runs from 030 to 034 and the SLT group from 510 to 513.
 */
package com.evberen.ottsdk.enums;

public enum TenantBuildType {

    EDUCATIONAL_LIVE("007"),
    EDUCATIONAL_BETA("009"),

    VIUSASA_LIVE("010"),
    VIUSASA_BETA("011"),
    VIUSASA_UAT("012"),
    VIUSASA_MASTER("013"),
    JANYA_LIVE("014"),

    TSAT_LIVE("020"),
    TSAT_BETA("021"),
    TSAT_BETA_76("022"),
    TSAT_BETA_73("023"),
    TSAT_FUSION("024"),

    AASTHA_LIVE("030"),
    AASTHA_BETA("031"),
    AASTHA_UAT("032"),
    AASTHA_MASTER("033"),
    AASTHA_FUSION("034"),

    VIEWLIST_LIVE("040"),
    VIEWLIST_BETA("041"),
    VIEWLIST_UAT("042"),
    VIEWLIST_MASTER("043"),
    VIEWLIST_FUSION("044"),

    SEVENSTAR_LIVE("050"),
    SEVENSTAR_UAT("051"),
    SEVENSTAR_MASTER("052"),
    SEVENSTAR_BETA("053"),

    DIALOG_LIVE("060"),
    DIALOG_BETA("061"),

    TELEUP_BRAZIL_LIVE("070"),
    TELEUP_BRAZIL_UAT("071"),
    TELEUP_BRAZIL_BETA("072"),
    TELEUP_BRAZIL_FUSION("073"),
    TELEUP_TEST("074"),

    LYNKTELECOM_LIVE("080"),
    LYNKTELECOM_BETA("081"),
    LYNKTELECOM_UAT("082"),
    LYNKTELECOM_FUSION("083"),

    CINESOFTMEDIA_LIVE("090"),
    CINESOFTMEDIA_BETA("091"),
    CINESOFTMEDIA_UAT("092"),

    USTVNOW_LIVE("100"),
    USTVNOW_BETA("101"),
    USTVNOW_UAT("102"),
    USTVNOW_FUSION("103"),


    MOBITEL_LIVE("110"),
    MOBITEL_UAT("111"),
    MOBITEL_BETA("112"),
    MOBITEL_FUSION("113"),

    FRNDLYTV_LIVE("210"),
    FRNDLYTV_BETA("212"),
    FRNDLYTV_BETA2("213"),
    FRNDLYTV_UAT("214"),
    FRNDLYTV_UAT2("215"),

    BSNL_BETA("300"),
    BSNL_LIVE("301"),

    AIRTEL_LANKA_BETA("400"),
    AIRTEL_LANKA_LIVE("401"),
    AIRTEL_LANKA_FUSION("402"),

    REELDRAMA_BETA("411"),
    REELDRAMA_LIVE("412"),
    REELDRAMA_FUSION("413"),

     FIRSTSHOW_BETA("421"),
    FIRSTSHOW_LIVE("422"),
    FIRSTSHOW_FUSION("423"),

    GOTV_LIVE("430"),
    GOTV_BETA("431"),
    GOTV_UAT("432"),
    GOTV_FUSION("433"),

    SUPPOSETV_LIVE("440"),
    SUPPOSETV_BETA("441"),
    SUPPOSETV_UAT("442"),
    SUPPOSETV_FUSION("443"),

    YVS_LIVE("500"),
    YVS_FUSION("501"),

    SLT_LIVE("510"),
    SLT_UAT("511"),
    SLT_BETA("512"),
    SLT_FUSION("513"),

    GAC_LIVE("600"),
    GAC_UAT("601"),
    GAC_FUSION("602"),
    GAC_BETA("603"),

    DISH_LIVE("610"),
    DISH_UAT("611"),
    DISH_FUSION("612"),
    DISH_BETA("613");

    /**
     * Codes are kept as strings rather than numbers, so leading zeros such as those in 007 and 009
     * survive when the code is sent or compared.
     */
    TenantBuildType(String value) {
        this.value = value;
    }

    /**
     * Every constant passes a code through the constructor, so this initial value is always
     * replaced before getValue can be called.
     */
    String value = "";

    /**
     * Returns the code exactly as declared, so a match against a raw code must use string
     * equality: 007 and 7 are different strings.
     */
    public String getValue() {
        return value;
    }

}
