package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.framework.impl.GLScreen;

/**
 * Screen that is also registered for gesture and raw touch callbacks, through
 * GestureDetector.OnGestureListener and View.OnTouchListener. Rendering comes from GLScreen.
 */
public class GameScreen extends GLScreen implements
        GestureDetector.OnGestureListener, View.OnTouchListener {

    long lastTickTime;

    /**
     * Only ended2 has an explicit initializer, but as boolean fields both ended and ended2 start
     * as false.
     */
    boolean ended, ended2 = false;

    // Country names loaded from resources
    String[] countryNames;

    /**
     * Fills countryNames so a numeric index maps to a display name. The mapping is purely
     * positional: every later index depends on the entries before it keeping their place.
     * Inserting, removing or sorting entries changes which name each later index yields. The list
     * is mostly alphabetical, but 203 (FrenchPolynesia), 231 (Greenland) and 236 (Afghanistan) are
     * not. Alphabetical rank is therefore not the index, and the array must not be re-sorted.
     * Until this method runs, countryNames is null.
     */
    void loadCountryNames() {
        // getString resolves each name for the resource configuration in effect now, so the
        // strings are in the current locale. If the locale changes afterwards, the array keeps the
        // old text until this method is called again.
        final Resources res = activity.getResources();
        // The length must stay one more than the highest index assigned below: 236 + 1 = 237. With
        // this length every slot from 0 to 236 is filled, so no entry is left null. An index below
        // 0 or above 236 throws ArrayIndexOutOfBoundsException.
        countryNames = new String[237];
        // Slots 0 and 1 both hold the UnitedNations string. So do 10, 40, 46, 48, 100, 143, 146,
        // 153, 154, 156, 158, 171, 180 and 221. A name read back from one of these slots cannot
        // tell which index it came from.
        countryNames[0] = res.getString(R.string.UnitedNations);
        countryNames[1] = res.getString(R.string.UnitedNations);
        countryNames[2] = res.getString(R.string.Albania);
        countryNames[3] = res.getString(R.string.Algeria);
        countryNames[4] = res.getString(R.string.AmericanSamoa);
        countryNames[5] = res.getString(R.string.Andorra);
        countryNames[6] = res.getString(R.string.Angola);
        countryNames[7] = res.getString(R.string.Anguilla);
        countryNames[8] = res.getString(R.string.Antarctica);
        countryNames[9] = res.getString(R.string.AntiguaAndBarbuda);
        countryNames[10] = res.getString(R.string.UnitedNations);
        countryNames[11] = res.getString(R.string.Argentina);
        countryNames[12] = res.getString(R.string.Armenia);
        countryNames[13] = res.getString(R.string.Aruba);
        // Slot 14 holds the Hello string rather than a country resource. So do 63, 67 and 189, so
        // these four indices all display the same text.
        countryNames[14] = res.getString(R.string.Hello);
        countryNames[15] = res.getString(R.string.Australia);
        countryNames[16] = res.getString(R.string.Austria);
        countryNames[17] = res.getString(R.string.Azerbaijan);
        countryNames[18] = res.getString(R.string.Bahamas);
        countryNames[19] = res.getString(R.string.Bahrain);
        countryNames[20] = res.getString(R.string.Bangladesh);
        countryNames[21] = res.getString(R.string.Barbados);
        countryNames[22] = res.getString(R.string.Belarus);
        countryNames[23] = res.getString(R.string.Belgium);
        countryNames[24] = res.getString(R.string.Belize);
        countryNames[25] = res.getString(R.string.Benin);
        countryNames[26] = res.getString(R.string.Bermuda);
        countryNames[27] = res.getString(R.string.Bhutan);
        countryNames[28] = res.getString(R.string.Bolivia);
        countryNames[29] = res.getString(R.string.BosniaAndHerzegovina);
        countryNames[30] = res.getString(R.string.Botswana);
        countryNames[31] = res.getString(R.string.Brazil);
        countryNames[32] = res.getString(R.string.Brunei);
        countryNames[33] = res.getString(R.string.Bulgaria);
        countryNames[34] = res.getString(R.string.BurkinaFaso);
        countryNames[35] = res.getString(R.string.Burundi);
        countryNames[36] = res.getString(R.string.Cambodia);
        countryNames[37] = res.getString(R.string.Cameroon);
        countryNames[38] = res.getString(R.string.Canada);
        countryNames[39] = res.getString(R.string.CapeVerde);
        countryNames[40] = res.getString(R.string.UnitedNations);
        countryNames[41] = res.getString(R.string.CaymanIslands);
        countryNames[42] = res.getString(R.string.CentralAfricanRepublic);
        countryNames[43] = res.getString(R.string.Chad);
        countryNames[44] = res.getString(R.string.Chile);
        countryNames[45] = res.getString(R.string.China);
        countryNames[46] = res.getString(R.string.UnitedNations);
        countryNames[47] = res.getString(R.string.Colombia);
        countryNames[48] = res.getString(R.string.UnitedNations);
        countryNames[49] = res.getString(R.string.Comoros);
        countryNames[50] = res.getString(R.string.Congo);
        countryNames[51] = res.getString(R.string.DRCongo);
        countryNames[52] = res.getString(R.string.CookIslands);
        countryNames[53] = res.getString(R.string.CostaRica);
        countryNames[54] = res.getString(R.string.CoteDlvoire);
        countryNames[55] = res.getString(R.string.Croatia);
        countryNames[56] = res.getString(R.string.Cuba);
        countryNames[57] = res.getString(R.string.Cyprus);
        countryNames[58] = res.getString(R.string.CzechRepublic);
        countryNames[59] = res.getString(R.string.Denmark);
        countryNames[60] = res.getString(R.string.Djibouti);
        countryNames[61] = res.getString(R.string.Dominica);
        countryNames[62] = res.getString(R.string.DominicanRepublic);
        countryNames[63] = res.getString(R.string.Hello);
        countryNames[64] = res.getString(R.string.Ecuador);
        countryNames[65] = res.getString(R.string.Egypt);
        countryNames[66] = res.getString(R.string.ElSalvador);
        countryNames[67] = res.getString(R.string.Hello);
        countryNames[68] = res.getString(R.string.EquatorialGuinea);
        countryNames[69] = res.getString(R.string.Eritrea);
        countryNames[70] = res.getString(R.string.Estonia);
        countryNames[71] = res.getString(R.string.Ethiopia);
        // Slot 72 holds EuropeanUnion, so the table covers more than single countries. Code
        // reading it should not assume every index names a nation.
        countryNames[72] = res.getString(R.string.EuropeanUnion);
        countryNames[73] = res.getString(R.string.FaroeIslands);
        countryNames[74] = res.getString(R.string.Fiji);
        countryNames[75] = res.getString(R.string.Finland);
        countryNames[76] = res.getString(R.string.France);
        countryNames[77] = res.getString(R.string.Gabon);
        countryNames[78] = res.getString(R.string.Gambia);
        countryNames[79] = res.getString(R.string.Georgia);
        countryNames[80] = res.getString(R.string.Germany);
        countryNames[81] = res.getString(R.string.Ghana);
        countryNames[82] = res.getString(R.string.Gibraltar);
        countryNames[83] = res.getString(R.string.Greece);
        countryNames[84] = res.getString(R.string.Grenada);
        countryNames[85] = res.getString(R.string.Guam);
        countryNames[86] = res.getString(R.string.Guatemala);
        countryNames[87] = res.getString(R.string.Guinea);
        countryNames[88] = res.getString(R.string.GuineaBissau);
        countryNames[89] = res.getString(R.string.Guyana);
        countryNames[90] = res.getString(R.string.Haiti);
        countryNames[91] = res.getString(R.string.Honduras);
        countryNames[92] = res.getString(R.string.HongKong);
        countryNames[93] = res.getString(R.string.Hungary);
        countryNames[94] = res.getString(R.string.Iceland);
        countryNames[95] = res.getString(R.string.India);
        countryNames[96] = res.getString(R.string.Indonesia);
        countryNames[97] = res.getString(R.string.Iran);
        countryNames[98] = res.getString(R.string.Iraq);
        countryNames[99] = res.getString(R.string.Ireland);
        countryNames[100] = res.getString(R.string.UnitedNations);
        countryNames[101] = res.getString(R.string.Israel);
        countryNames[102] = res.getString(R.string.Italy);
        countryNames[103] = res.getString(R.string.Jamaica);
        countryNames[104] = res.getString(R.string.Japan);
        countryNames[105] = res.getString(R.string.Jersey);
        countryNames[106] = res.getString(R.string.Jordan);
        countryNames[107] = res.getString(R.string.Kazakhstan);
        countryNames[108] = res.getString(R.string.Kenya);
        countryNames[109] = res.getString(R.string.Kiribati);
        countryNames[110] = res.getString(R.string.Kuwait);
        countryNames[111] = res.getString(R.string.Kyrgyzstan);
        countryNames[112] = res.getString(R.string.Laos);
        countryNames[113] = res.getString(R.string.Latvia);
        countryNames[114] = res.getString(R.string.Lebanon);
        countryNames[115] = res.getString(R.string.Lesotho);
        countryNames[116] = res.getString(R.string.Liberia);
        countryNames[117] = res.getString(R.string.Libya);
        countryNames[118] = res.getString(R.string.Liechtenstein);
        countryNames[119] = res.getString(R.string.Lithuania);
        countryNames[120] = res.getString(R.string.Luxembourg);
        countryNames[121] = res.getString(R.string.Macau);
        countryNames[122] = res.getString(R.string.Macedonia);
        countryNames[123] = res.getString(R.string.Madagascar);
        countryNames[124] = res.getString(R.string.Malawi);
        countryNames[125] = res.getString(R.string.Malaysia);
        countryNames[126] = res.getString(R.string.Maldives);
        countryNames[127] = res.getString(R.string.Mali);
        countryNames[128] = res.getString(R.string.Malta);
        countryNames[129] = res.getString(R.string.MarshallIslands);
        countryNames[130] = res.getString(R.string.Mauritania);
        countryNames[131] = res.getString(R.string.Mauritius);
        countryNames[132] = res.getString(R.string.Mexico);
        countryNames[133] = res.getString(R.string.Micronesia);
        countryNames[134] = res.getString(R.string.Moldova);
        countryNames[135] = res.getString(R.string.Monaco);
        countryNames[136] = res.getString(R.string.Mongolia);
        countryNames[137] = res.getString(R.string.Montenegro);
        countryNames[138] = res.getString(R.string.Montserrat);
        countryNames[139] = res.getString(R.string.Morocco);
        countryNames[140] = res.getString(R.string.Mozambique);
        countryNames[141] = res.getString(R.string.Myanmar);
        countryNames[142] = res.getString(R.string.Namibia);
        countryNames[143] = res.getString(R.string.UnitedNations);
        countryNames[144] = res.getString(R.string.Nauru);
        countryNames[145] = res.getString(R.string.Nepal);
        countryNames[146] = res.getString(R.string.UnitedNations);
        countryNames[147] = res.getString(R.string.Netherlands);
        countryNames[148] = res.getString(R.string.NewZealand);
        countryNames[149] = res.getString(R.string.Nicaragua);
        countryNames[150] = res.getString(R.string.Niger);
        countryNames[151] = res.getString(R.string.Nigeria);
        countryNames[152] = res.getString(R.string.NorthKorea);
        countryNames[153] = res.getString(R.string.UnitedNations);
        countryNames[154] = res.getString(R.string.UnitedNations);
        countryNames[155] = res.getString(R.string.Norway);
        countryNames[156] = res.getString(R.string.UnitedNations);
        countryNames[157] = res.getString(R.string.Oman);
        countryNames[158] = res.getString(R.string.UnitedNations);
        countryNames[159] = res.getString(R.string.Pakistan);
        countryNames[160] = res.getString(R.string.Palau);
        countryNames[161] = res.getString(R.string.Palestine);
        countryNames[162] = res.getString(R.string.Panama);
        countryNames[163] = res.getString(R.string.PapuaNewGuinea);
        countryNames[164] = res.getString(R.string.Paraguay);
        countryNames[165] = res.getString(R.string.Peru);
        countryNames[166] = res.getString(R.string.Philippines);
        countryNames[167] = res.getString(R.string.Poland);
        countryNames[168] = res.getString(R.string.Portugal);
        countryNames[169] = res.getString(R.string.PuertoRico);
        countryNames[170] = res.getString(R.string.Qatar);
        countryNames[171] = res.getString(R.string.UnitedNations);
        countryNames[172] = res.getString(R.string.Romania);
        countryNames[173] = res.getString(R.string.Russia);
        countryNames[174] = res.getString(R.string.Rwanda);
        countryNames[175] = res.getString(R.string.SaintLucia);
        countryNames[176] = res.getString(R.string.Samoa);
        countryNames[177] = res.getString(R.string.SanMarino);
        countryNames[178] = res.getString(R.string.SaoTomeAndPrincipe);
        countryNames[179] = res.getString(R.string.SaudiArabia);
        countryNames[180] = res.getString(R.string.UnitedNations);
        countryNames[181] = res.getString(R.string.Senegal);
        countryNames[182] = res.getString(R.string.Serbia);
        countryNames[183] = res.getString(R.string.Seychelles);
        countryNames[184] = res.getString(R.string.SierraLeone);
        countryNames[185] = res.getString(R.string.Singapore);
        countryNames[186] = res.getString(R.string.Slovakia);
        countryNames[187] = res.getString(R.string.Slovenia);
        countryNames[188] = res.getString(R.string.SolomonIslands);
        countryNames[189] = res.getString(R.string.Hello);
        countryNames[190] = res.getString(R.string.Somalia);
        countryNames[191] = res.getString(R.string.SouthAfrica);
        // Slot 192 uses the resource named Korea. North Korea has its own entry at 152, so the two
        // Korea entries are distinct indices.
        countryNames[192] = res.getString(R.string.Korea);
        countryNames[193] = res.getString(R.string.Spain);
        countryNames[194] = res.getString(R.string.SriLanka);
        countryNames[195] = res.getString(R.string.SaintKittsAndNevis);
        countryNames[196] = res.getString(R.string.SaintVincentAndTheGrenadines);
        countryNames[197] = res.getString(R.string.Sudan);
        countryNames[198] = res.getString(R.string.Suriname);
        countryNames[199] = res.getString(R.string.Swaziland);
        countryNames[200] = res.getString(R.string.Sweden);
        countryNames[201] = res.getString(R.string.Switzerland);
        countryNames[202] = res.getString(R.string.Syria);
        // FrenchPolynesia sits at 203, between Syria and Taiwan, not near the other F entries. It
        // must stay at 203 for index 203 to keep returning it.
        countryNames[203] = res.getString(R.string.FrenchPolynesia);
        countryNames[204] = res.getString(R.string.Taiwan);
        countryNames[205] = res.getString(R.string.Tajikistan);
        countryNames[206] = res.getString(R.string.Tanzania);
        countryNames[207] = res.getString(R.string.Thailand);
        countryNames[208] = res.getString(R.string.TimorLeste);
        countryNames[209] = res.getString(R.string.Togo);
        countryNames[210] = res.getString(R.string.Tonga);
        countryNames[211] = res.getString(R.string.TrinidadAndTobago);
        countryNames[212] = res.getString(R.string.Tunisia);
        countryNames[213] = res.getString(R.string.Turkey);
        countryNames[214] = res.getString(R.string.Turkmenistan);
        countryNames[215] = res.getString(R.string.TurksAndCaicosIslands);
        countryNames[216] = res.getString(R.string.Tuvalu);
        countryNames[217] = res.getString(R.string.Uganda);
        countryNames[218] = res.getString(R.string.Ukraine);
        countryNames[219] = res.getString(R.string.UnitedArabEmirates);
        countryNames[220] = res.getString(R.string.UnitedKingdom);
        countryNames[221] = res.getString(R.string.UnitedNations);
        countryNames[222] = res.getString(R.string.UnitedStates);
        countryNames[223] = res.getString(R.string.Uruguay);
        countryNames[224] = res.getString(R.string.Uzbekistan);
        countryNames[225] = res.getString(R.string.Vanuatu);
        countryNames[226] = res.getString(R.string.VaticanCityState);
        countryNames[227] = res.getString(R.string.Venezuela);
        countryNames[228] = res.getString(R.string.VietNam);
        countryNames[229] = res.getString(R.string.VirginIslands);
        countryNames[230] = res.getString(R.string.VirginIslandsUS);
        // Greenland sits at 231, after the VirginIslands entries, not with the G entries. Moving
        // it would shift every index from 231 on.
        countryNames[231] = res.getString(R.string.Greenland);
        countryNames[232] = res.getString(R.string.WesternSahara);
        countryNames[233] = res.getString(R.string.Yemen);
        countryNames[234] = res.getString(R.string.Zambia);
        countryNames[235] = res.getString(R.string.Zimbabwe);
        // Afghanistan is the last slot, 236, not the first. Index 0 stays UnitedNations, and 236
        // is the highest index the length of 237 allows.
        countryNames[236] = res.getString(R.string.Afghanistan);
    }

}
