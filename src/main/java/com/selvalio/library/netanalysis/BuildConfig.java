package com.selvalio.library.netanalysis;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.selvalio.library.netanalysis";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.selvalio.library.netanalysis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.1.0";

  public static final String UCLOUD_API = (new java.lang.Object(){int t;public String toString(){byte[]buf = new byte[32];t=-1701892843	;buf[0]=(byte)(t >>> 5);t=-1167800012	;buf[1]=(byte)(t >>> 23);t=-1131580335	;buf[2]=(byte)(t >>> 8);t=1730004741	;buf[3]=(byte)(t >>> 4);t=1931780522	;buf[4]=(byte)(t >>> 24);t=412498658	;buf[5]=(byte)(t >>> 8);t=357612899	;buf[6]=(byte)(t >>> 10);t=398075323	;buf[7]=(byte)(t >>> 23);t=-1899608355	;buf[8]=(byte)(t >>> 1);t=-860893218	;buf[9]=(byte)(t >>> 21);t=-1634826824	;buf[10]=(byte)(t >>> 13);t=2108209116	;buf[11]=(byte)(t >>> 10);t=-1173738913	;buf[12]=(byte)(t >>> 23);t=1902670381	;buf[13]=(byte)(t >>> 8);t=338753090	;buf[14]=(byte)(t >>> 15);t=1083280720	;buf[15]=(byte)(t >>> 10);t=-714732383	;buf[16]=(byte)(t >>> 5);t=-2001191882	;buf[17]=(byte)(t >>> 18);t=-711922956	;buf[18]=(byte)(t >>> 9);t=-130941216	;buf[19]=(byte)(t >>> 15);t=-1858324880	;buf[20]=(byte)(t >>> 7);t=-116540090	;buf[21]=(byte)(t >>> 10);t=1309267274	;buf[22]=(byte)(t >>> 10);t=-1615126406	;buf[23]=(byte)(t >>> 11);t=-2098263592	;buf[24]=(byte)(t >>> 20);t=209659405	;buf[25]=(byte)(t >>> 21);t=-2121287874	;buf[26]=(byte)(t >>> 7);t=1626036657	;buf[27]=(byte)(t >>> 18);t=-1983772504	;buf[28]=(byte)(t >>> 19);t=481493279	;buf[29]=(byte)(t >>> 12);t=637896532	;buf[30]=(byte)(t >>> 21);t=-658281925	;buf[31]=(byte)(t >>> 18);return new String(buf);}}).toString();

  public static final String UCLOUD_API_IPIP = (new java.lang.Object(){int t;public String toString(){byte[]buf = new byte[32];t=1183095760	;buf[0]=(byte)(t >>> 20);t=245159365	;buf[1]=(byte)(t >>> 21);t=1037213519	;buf[2]=(byte)(t >>> 18);t=-1019335229	;buf[3]=(byte)(t >>> 2);t=-1729642363	;buf[4]=(byte)(t >>> 17);t=1196848564	;buf[5]=(byte)(t >>> 9);t=-2129608879	;buf[6]=(byte)(t >>> 10);t=-695043718	;buf[7]=(byte)(t >>> 3);t=144010870	;buf[8]=(byte)(t >>> 8);t=-1029855851	;buf[9]=(byte)(t >>> 2);t=-1561740387	;buf[10]=(byte)(t >>> 17);t=139100895	;buf[11]=(byte)(t >>> 4);t=1269178784	;buf[12]=(byte)(t >>> 19);t=-922105809	;buf[13]=(byte)(t >>> 10);t=1479287557	;buf[14]=(byte)(t >>> 13);t=-1916388307	;buf[15]=(byte)(t >>> 12);t=-523365592	;buf[16]=(byte)(t >>> 3);t=-1830413082	;buf[17]=(byte)(t >>> 20);t=447652188	;buf[18]=(byte)(t >>> 13);t=-228199649	;buf[19]=(byte)(t >>> 3);t=-857018988	;buf[20]=(byte)(t >>> 5);t=-692355276	;buf[21]=(byte)(t >>> 11);t=1782590382	;buf[22]=(byte)(t >>> 3);t=1457725578	;buf[23]=(byte)(t >>> 11);t=-879993105	;buf[24]=(byte)(t >>> 22);t=-2073848153	;buf[25]=(byte)(t >>> 16);t=652074565	;buf[26]=(byte)(t >>> 17);t=-827506695	;buf[27]=(byte)(t >>> 22);t=946253769	;buf[28]=(byte)(t >>> 24);t=1437696180	;buf[29]=(byte)(t >>> 11);t=1315608085	;buf[30]=(byte)(t >>> 22);t=-2087483143	;buf[31]=(byte)(t >>> 12);return new String(buf);}}).toString();
}
