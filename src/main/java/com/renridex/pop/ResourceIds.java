/*
 * Holds 323 public int constants and nothing else, declared in named groups. Each is a
 * compile-time constant, so javac copies its value into every class that reads it, and a changed
 * value reaches those classes only when they are recompiled. The values are all distinct and lie
 * between 2131361860 (resIda) and 2131362968 (resIdk5), a spread of 1108. Declaration order
 * differs from value order. By value, the lowercase plain names come first, then the uppercase
 * plain names, then the suffixed names read column by column: every letter's suffix 0, then every
 * letter's suffix 1, and so on.
 */
package com.renridex.pop;

/**
 * Final, so it cannot be subclassed. Every member is static, so callers read values as
 * ResourceIds.resIdB and the like without an instance.
 */
public final class ResourceIds {

    // ----------
    // Public static.
    // ----------

    public static final int resIdA = 2131361920;
    /**
     * The uppercase plain group, resIdA just above through resIdZ, ascends alphabetically from
     * 2131361920 to 2131361992. Neighbours mostly differ by 1, with gaps such as resIdI 2131361957
     * to resIdJ 2131361973, a step of 16.
     */
    public static final int resIdB = 2131361925;
    public static final int resIdC = 2131361926;
    public static final int resIdD = 2131361928;
    public static final int resIdE = 2131361936;
    public static final int resIdF = 2131361942;
    public static final int resIdG = 2131361951;
    public static final int resIdH = 2131361952;
    public static final int resIdI = 2131361957;
    public static final int resIdJ = 2131361973;
    public static final int resIdK = 2131361974;
    public static final int resIdL = 2131361975;
    public static final int resIdM = 2131361976;
    public static final int resIdN = 2131361977;
    public static final int resIdO = 2131361978;
    public static final int resIdP = 2131361981;
    public static final int resIdQ = 2131361982;
    public static final int resIdR = 2131361983;
    public static final int resIdS = 2131361984;
    public static final int resIdT = 2131361985;
    public static final int resIdU = 2131361986;
    public static final int resIdV = 2131361987;
    public static final int resIdW = 2131361988;
    public static final int resIdX = 2131361989;
    public static final int resIdY = 2131361990;
    public static final int resIdZ = 2131361992;

    /**
     * The lowercase plain group ascends from 2131361860 to 2131361919 and sits wholly below the
     * uppercase one. resIdz is exactly 1 less than resIdA, so this group comes first by value
     * though it is declared second.
     */
    public static final int resIda = 2131361860;
    public static final int resIdb = 2131361881;
    public static final int resIdc = 2131361882;
    public static final int resIdd = 2131361883;
    public static final int resIde = 2131361884;
    public static final int resIdf = 2131361885;
    public static final int resIdg = 2131361886;
    public static final int resIdh = 2131361887;
    public static final int resIdi = 2131361888;
    public static final int resIdj = 2131361889;
    public static final int resIdk = 2131361890;
    public static final int resIdl = 2131361891;
    public static final int resIdm = 2131361892;
    public static final int resIdn = 2131361893;
    public static final int resIdo = 2131361894;
    public static final int resIdp = 2131361895;
    public static final int resIdq = 2131361896;
    public static final int resIdr = 2131361898;
    public static final int resIds = 2131361902;
    public static final int resIdt = 2131361903;
    public static final int resIdu = 2131361908;
    public static final int resIdv = 2131361911;
    public static final int resIdw = 2131361912;
    public static final int resIdx = 2131361917;
    public static final int resIdy = 2131361918;
    public static final int resIdz = 2131361919;

    /**
     * From here each letter carries numeric suffixes: a through k have six (0 to 5), and l through
     * Z have five (0 to 4). resIda0, 2131361997, is 5 above resIdZ, the largest plain value.
     */
    public static final int resIda0 = 2131361997;
    /**
     * Within a letter the values rise with the suffix, here 1997, 2160, 2387, 2574, 2768, 2922 in
     * the trailing digits. Across letters they interleave: the highest suffix-0 value, resIdZ0
     * 2131362158, is 2 below this lowest suffix-1 value.
     */
    public static final int resIda1 = 2131362160;
    /**
     * resIda2, 2131362387, opens the suffix-2 column and is 1 above resIdZ1, 2131362386, the top
     * of the suffix-1 column.
     */
    public static final int resIda2 = 2131362387;
    /**
     * resIda3, 2131362574, opens the suffix-3 column and is 2 above resIdZ2, 2131362572.
     */
    public static final int resIda3 = 2131362574;
    /**
     * resIda4, 2131362768, opens the suffix-4 column and is 2 above resIdZ3, 2131362766.
     */
    public static final int resIda4 = 2131362768;
    /**
     * resIda5, 2131362922, is 1 above resIdZ4, 2131362921. Only the letters a through k reach
     * suffix 5.
     */
    public static final int resIda5 = 2131362922;

    /**
     * resIdb0 is 2 above resIda0. Suffix-0 values keep climbing letter by letter, lowercase before
     * uppercase, up to resIdZ0 at 2131362158.
     */
    public static final int resIdb0 = 2131361999;
    public static final int resIdb1 = 2131362168;
    public static final int resIdb2 = 2131362396;
    public static final int resIdb3 = 2131362577;
    public static final int resIdb4 = 2131362770;
    /**
     * resIdb5, 2131362930, is 8 above resIda5. The suffix-5 column has only eleven members,
     * resIda5 through resIdk5.
     */
    public static final int resIdb5 = 2131362930;

    public static final int resIdc0 = 2131362000;
    public static final int resIdc1 = 2131362169;
    public static final int resIdc2 = 2131362399;
    public static final int resIdc3 = 2131362579;
    public static final int resIdc4 = 2131362773;
    public static final int resIdc5 = 2131362937;

    /**
     * resIdd0, 2131362006, is 6 above resIdc0, 2131362000, while its suffix-1 partner resIdd1 is 3
     * above resIdc1. Gaps differ per column, so no fixed stride links one letter to the next.
     */
    public static final int resIdd0 = 2131362006;
    public static final int resIdd1 = 2131362172;
    public static final int resIdd2 = 2131362403;
    public static final int resIdd3 = 2131362580;
    public static final int resIdd4 = 2131362776;
    public static final int resIdd5 = 2131362947;

    public static final int resIde0 = 2131362007;
    public static final int resIde1 = 2131362173;
    public static final int resIde2 = 2131362406;
    public static final int resIde3 = 2131362582;
    public static final int resIde4 = 2131362777;
    public static final int resIde5 = 2131362948;

    public static final int resIdf0 = 2131362008;
    public static final int resIdf1 = 2131362192;
    public static final int resIdf2 = 2131362410;
    public static final int resIdf3 = 2131362583;
    public static final int resIdf4 = 2131362778;
    public static final int resIdf5 = 2131362954;

    public static final int resIdg0 = 2131362020;
    public static final int resIdg1 = 2131362197;
    public static final int resIdg2 = 2131362411;
    public static final int resIdg3 = 2131362584;
    public static final int resIdg4 = 2131362779;
    public static final int resIdg5 = 2131362956;

    public static final int resIdh0 = 2131362021;
    public static final int resIdh1 = 2131362201;
    public static final int resIdh2 = 2131362412;
    public static final int resIdh3 = 2131362585;
    public static final int resIdh4 = 2131362780;
    public static final int resIdh5 = 2131362957;

    public static final int resIdi0 = 2131362022;
    public static final int resIdi1 = 2131362204;
    public static final int resIdi2 = 2131362413;
    public static final int resIdi3 = 2131362588;
    public static final int resIdi4 = 2131362781;
    public static final int resIdi5 = 2131362965;

    public static final int resIdj0 = 2131362026;
    public static final int resIdj1 = 2131362205;
    public static final int resIdj2 = 2131362414;
    public static final int resIdj3 = 2131362590;
    public static final int resIdj4 = 2131362796;
    public static final int resIdj5 = 2131362966;

    /**
     * The k group is the last with six members.
     */
    public static final int resIdk0 = 2131362030;
    public static final int resIdk1 = 2131362207;
    public static final int resIdk2 = 2131362416;
    /**
     * resIdk3, 2131362632, is 42 above resIdj3, 2131362590, the widest step between neighbours in
     * the suffix-3 column.
     */
    public static final int resIdk3 = 2131362632;
    public static final int resIdk4 = 2131362806;
    /**
     * resIdk5, 2131362968, is the largest value in the class.
     */
    public static final int resIdk5 = 2131362968;

    /**
     * From l onward each group stops at suffix 4, so the suffix-5 column ends at resIdk5.
     */
    public static final int resIdl0 = 2131362031;
    public static final int resIdl1 = 2131362209;
    public static final int resIdl2 = 2131362423;
    public static final int resIdl3 = 2131362636;
    public static final int resIdl4 = 2131362816;

    public static final int resIdm0 = 2131362032;
    public static final int resIdm1 = 2131362210;
    public static final int resIdm2 = 2131362426;
    public static final int resIdm3 = 2131362638;
    public static final int resIdm4 = 2131362818;

    public static final int resIdn0 = 2131362034;
    public static final int resIdn1 = 2131362218;
    public static final int resIdn2 = 2131362430;
    public static final int resIdn3 = 2131362646;
    public static final int resIdn4 = 2131362828;

    public static final int resIdo0 = 2131362036;
    public static final int resIdo1 = 2131362222;
    public static final int resIdo2 = 2131362434;
    public static final int resIdo3 = 2131362647;
    public static final int resIdo4 = 2131362831;

    public static final int resIdp0 = 2131362039;
    public static final int resIdp1 = 2131362226;
    public static final int resIdp2 = 2131362437;
    public static final int resIdp3 = 2131362649;
    public static final int resIdp4 = 2131362834;

    public static final int resIdq0 = 2131362040;
    public static final int resIdq1 = 2131362238;
    public static final int resIdq2 = 2131362440;
    public static final int resIdq3 = 2131362650;
    public static final int resIdq4 = 2131362839;

    public static final int resIdr0 = 2131362041;
    public static final int resIdr1 = 2131362245;
    public static final int resIdr2 = 2131362441;
    public static final int resIdr3 = 2131362651;
    public static final int resIdr4 = 2131362840;

    public static final int resIds0 = 2131362042;
    public static final int resIds1 = 2131362247;
    public static final int resIds2 = 2131362442;
    public static final int resIds3 = 2131362652;
    public static final int resIds4 = 2131362842;

    public static final int resIdt0 = 2131362043;
    public static final int resIdt1 = 2131362248;
    public static final int resIdt2 = 2131362444;
    public static final int resIdt3 = 2131362653;
    public static final int resIdt4 = 2131362844;

    public static final int resIdu0 = 2131362052;
    public static final int resIdu1 = 2131362250;
    public static final int resIdu2 = 2131362446;
    public static final int resIdu3 = 2131362654;
    public static final int resIdu4 = 2131362845;

    public static final int resIdv0 = 2131362059;
    public static final int resIdv1 = 2131362251;
    public static final int resIdv2 = 2131362447;
    public static final int resIdv3 = 2131362655;
    public static final int resIdv4 = 2131362846;

    public static final int resIdw0 = 2131362063;
    public static final int resIdw1 = 2131362252;
    public static final int resIdw2 = 2131362462;
    public static final int resIdw3 = 2131362656;
    public static final int resIdw4 = 2131362847;

    public static final int resIdx0 = 2131362064;
    /**
     * resIdx1, 2131362272, is 20 above resIdw1, 2131362252.
     */
    public static final int resIdx1 = 2131362272;
    /**
     * resIdx2, 2131362485, is 23 above resIdw2, 2131362462. That ties with resIdQ2 for the widest
     * step in the suffix-2 column.
     */
    public static final int resIdx2 = 2131362485;
    public static final int resIdx3 = 2131362667;
    public static final int resIdx4 = 2131362848;

    public static final int resIdy0 = 2131362065;
    public static final int resIdy1 = 2131362274;
    public static final int resIdy2 = 2131362489;
    public static final int resIdy3 = 2131362668;
    public static final int resIdy4 = 2131362849;

    public static final int resIdz0 = 2131362066;
    public static final int resIdz1 = 2131362291;
    public static final int resIdz2 = 2131362491;
    public static final int resIdz3 = 2131362675;
    public static final int resIdz4 = 2131362850;

    /**
     * resIdA0, 2131362067, is 1 above resIdz0, 2131362066. In columns 1 and 2 the z-to-A step is
     * also 1 (2291 to 2292, 2491 to 2492); in column 3 it is 3 and in column 4 it is 9.
     */
    public static final int resIdA0 = 2131362067;
    public static final int resIdA1 = 2131362292;
    public static final int resIdA2 = 2131362492;
    public static final int resIdA3 = 2131362678;
    public static final int resIdA4 = 2131362859;

    public static final int resIdB0 = 2131362068;
    public static final int resIdB1 = 2131362294;
    public static final int resIdB2 = 2131362500;
    public static final int resIdB3 = 2131362680;
    public static final int resIdB4 = 2131362867;

    public static final int resIdC0 = 2131362070;
    public static final int resIdC1 = 2131362295;
    public static final int resIdC2 = 2131362506;
    public static final int resIdC3 = 2131362681;
    public static final int resIdC4 = 2131362868;

    public static final int resIdD0 = 2131362073;
    public static final int resIdD1 = 2131362299;
    public static final int resIdD2 = 2131362507;
    public static final int resIdD3 = 2131362683;
    public static final int resIdD4 = 2131362869;

    public static final int resIdE0 = 2131362081;
    public static final int resIdE1 = 2131362302;
    public static final int resIdE2 = 2131362508;
    public static final int resIdE3 = 2131362686;
    public static final int resIdE4 = 2131362870;

    public static final int resIdF0 = 2131362084;
    public static final int resIdF1 = 2131362303;
    public static final int resIdF2 = 2131362510;
    public static final int resIdF3 = 2131362690;
    public static final int resIdF4 = 2131362871;

    public static final int resIdG0 = 2131362087;
    public static final int resIdG1 = 2131362304;
    public static final int resIdG2 = 2131362519;
    public static final int resIdG3 = 2131362693;
    public static final int resIdG4 = 2131362872;

    public static final int resIdH0 = 2131362090;
    public static final int resIdH1 = 2131362305;
    public static final int resIdH2 = 2131362520;
    public static final int resIdH3 = 2131362695;
    /**
     * resIdH4, 2131362888, is 16 above resIdG4, 2131362872, the widest step between neighbours in
     * the suffix-4 column.
     */
    public static final int resIdH4 = 2131362888;

    public static final int resIdI0 = 2131362093;
    public static final int resIdI1 = 2131362314;
    public static final int resIdI2 = 2131362523;
    public static final int resIdI3 = 2131362700;
    public static final int resIdI4 = 2131362889;

    public static final int resIdJ0 = 2131362105;
    public static final int resIdJ1 = 2131362316;
    public static final int resIdJ2 = 2131362524;
    public static final int resIdJ3 = 2131362711;
    public static final int resIdJ4 = 2131362890;

    /**
     * resIdK0, 2131362117, is 12 above resIdJ0, 2131362105, which is itself 12 above resIdI0,
     * 2131362093. No step in the suffix-0 column is wider than 12.
     */
    public static final int resIdK0 = 2131362117;
    public static final int resIdK1 = 2131362318;
    public static final int resIdK2 = 2131362527;
    public static final int resIdK3 = 2131362712;
    public static final int resIdK4 = 2131362891;

    public static final int resIdL0 = 2131362120;
    public static final int resIdL1 = 2131362320;
    public static final int resIdL2 = 2131362528;
    public static final int resIdL3 = 2131362713;
    public static final int resIdL4 = 2131362896;

    public static final int resIdM0 = 2131362122;
    public static final int resIdM1 = 2131362321;
    public static final int resIdM2 = 2131362529;
    public static final int resIdM3 = 2131362715;
    public static final int resIdM4 = 2131362898;

    public static final int resIdN0 = 2131362123;
    /**
     * resIdN1, 2131362355, is 34 above resIdM1, 2131362321, the widest step between neighbours in
     * the suffix-1 column.
     */
    public static final int resIdN1 = 2131362355;
    public static final int resIdN2 = 2131362530;
    public static final int resIdN3 = 2131362716;
    public static final int resIdN4 = 2131362900;

    public static final int resIdO0 = 2131362124;
    public static final int resIdO1 = 2131362362;
    public static final int resIdO2 = 2131362531;
    public static final int resIdO3 = 2131362717;
    public static final int resIdO4 = 2131362902;

    public static final int resIdP0 = 2131362127;
    public static final int resIdP1 = 2131362363;
    public static final int resIdP2 = 2131362532;
    public static final int resIdP3 = 2131362718;
    public static final int resIdP4 = 2131362903;

    public static final int resIdQ0 = 2131362129;
    public static final int resIdQ1 = 2131362364;
    /**
     * resIdQ2, 2131362555, is 23 above resIdP2, 2131362532.
     */
    public static final int resIdQ2 = 2131362555;
    public static final int resIdQ3 = 2131362720;
    public static final int resIdQ4 = 2131362905;

    public static final int resIdR0 = 2131362132;
    public static final int resIdR1 = 2131362365;
    public static final int resIdR2 = 2131362556;
    /**
     * resIdR3, 2131362741, is 21 above resIdQ3, 2131362720, while resIdR2 is only 1 above resIdQ2.
     */
    public static final int resIdR3 = 2131362741;
    public static final int resIdR4 = 2131362906;

    public static final int resIdS0 = 2131362135;
    public static final int resIdS1 = 2131362366;
    public static final int resIdS2 = 2131362560;
    public static final int resIdS3 = 2131362742;
    public static final int resIdS4 = 2131362907;

    public static final int resIdT0 = 2131362138;
    public static final int resIdT1 = 2131362367;
    public static final int resIdT2 = 2131362561;
    public static final int resIdT3 = 2131362743;
    public static final int resIdT4 = 2131362911;

    public static final int resIdU0 = 2131362141;
    public static final int resIdU1 = 2131362368;
    public static final int resIdU2 = 2131362562;
    public static final int resIdU3 = 2131362744;
    public static final int resIdU4 = 2131362913;

    public static final int resIdV0 = 2131362144;
    public static final int resIdV1 = 2131362371;
    public static final int resIdV2 = 2131362564;
    /**
     * resIdV3, 2131362755, is 11 above resIdU3, 2131362744.
     */
    public static final int resIdV3 = 2131362755;
    public static final int resIdV4 = 2131362914;

    public static final int resIdW0 = 2131362146;
    public static final int resIdW1 = 2131362372;
    public static final int resIdW2 = 2131362568;
    public static final int resIdW3 = 2131362756;
    public static final int resIdW4 = 2131362917;

    public static final int resIdX0 = 2131362148;
    public static final int resIdX1 = 2131362384;
    public static final int resIdX2 = 2131362569;
    public static final int resIdX3 = 2131362759;
    public static final int resIdX4 = 2131362919;

    public static final int resIdY0 = 2131362155;
    public static final int resIdY1 = 2131362385;
    public static final int resIdY2 = 2131362571;
    public static final int resIdY3 = 2131362762;
    public static final int resIdY4 = 2131362920;

    /**
     * The Z group holds the top of each five-member column: 2131362158, 2131362386, 2131362572,
     * 2131362766 and 2131362921. Each next column's a entry starts 1 or 2 above these.
     */
    public static final int resIdZ0 = 2131362158;
    public static final int resIdZ1 = 2131362386;
    public static final int resIdZ2 = 2131362572;
    public static final int resIdZ3 = 2131362766;
    /**
     * resIdZ4 is declared last but is not the largest value; resIdk5, at 2131362968, is 47 higher.
     */
    public static final int resIdZ4 = 2131362921;

}
