package com.briratro.redbull.android.presign;

import java.io.File;

/**
 * These are mutable public static fields, so any assignment changes the value for every user in
 * the process.
 */
public final class S3Constants 
{
    // The endpoint of S3 used to store objects.
    public static String endpoint = "s3.amazonaws.com";

    // The name used to identify the jets3t Service properties file.
    public static String propertiesFileName = "jets3t.properties";
    
    // The name used to identify the jets3t Cockpit properties file. 
    public static String cockpitPropertiesFileName = "jets3t-cockpit.properties";
    
    // The name used to identify the jets3t DevPay tokens/product ID file. 
    public static String devPayProductsFileName = "devpay_products.properties";
    
    // Suffixes/prefixes for values stored in the DevPay products file.
    public static String nameSuffix = ".name";
    /**
     * Keys in the products file are formed as a prefix plus one of these suffixes, for example
     * foo.name and foo.token.
     */
    public static String tokenSuffix = ".token";

    // The name used for the ignore-list file.
    public static String ignoreFileName = ".jets3t-ignore";

    // The configuration directory in the user's home directory.
    public static File configDirectory = new File(System.getProperty("user.home") + "/.jets3t");
    
    // The character that separates components of an object key.
    public static String pathSeparator = "/";
    
    // The default character encoding to use when none is otherwise specified. 
    public static String encoding = "UTF-8";
}
