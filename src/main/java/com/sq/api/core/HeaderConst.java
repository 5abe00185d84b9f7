/*
 * Holds twelve HTTP header names as string constants; as interface fields they are implicitly
 * public, static and final.
 */
package com.sq.api.core;

public interface HeaderConst {

    String ACCESS_CONTROL_ALLOW_ORIGIN ="Access-Control-Allow-Origin" ;
    String AGE ="Age" ;
    String CACHE_CONTROL ="Cache-Control" ;
    String CONNECTION ="Connection" ;
    String CONTENT_TYPE ="Content-Type" ;
    String DATE ="Date" ;
    String SERVER ="Server" ;
    String VARY ="Vary" ;
    String VIA ="Via" ;
    String X_AMZ_CF_ID ="X-Amz-Cf-Id" ;
    String X_BACKEND_SERVER ="X-Backend-Server" ;
    String X_CACHE ="X-Cache" ;

}
