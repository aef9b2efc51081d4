/*
 * Spring placeholder configurer that lets the standard loading run first, then replaces the
 * database password with its decrypted form. When DMP mode is on, it also overrides the driver,
 * dialect, URL, user and password with MariaDB settings from the DMP context. It keeps the final
 * Properties object so getDatabaseDriverClassName reports the driver actually chosen.
 */
package com.quarilix.rmaserver.data.java;

import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * NdApplicationPropertiesConfigurer
 */

public class NdApplicationPropertiesConfigurer extends PropertyPlaceholderConfigurer 
{
    private Properties properties = new Properties();
    
    protected void loadProperties(Properties properties) 
    {
        try
        {
            super.loadProperties(properties);
        
            // Decryption runs before the DMP check, so in DMP mode the decrypted value is then
            // replaced by the context's password.
            properties.setProperty("database.password", NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(properties.getProperty("database.password")));
            
            // Keeps a reference to the same object, so the DMP overrides set below are also what
            // getDatabaseDriverClassName reads.
            this.properties = properties;
            if(NdDMPUtil.isDMPMode())
            {
               NdDMPContext drContext = NdDMPUtil.getDMPContext();
               properties.setProperty("database.driver", "org.mariadb.jdbc.Driver");
               properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDBDialect");
               properties.setProperty("database.url", drContext.getDMDatabaseURL());
               properties.setProperty("database.user", drContext.getDMDatabaseUser());
               properties.setProperty("database.password", drContext.getDMDatabasePassword());
            }
        } 
        catch (IOException e)
        {
            // Load failures become unchecked, so context startup stops with this message and the
            // original IOException as the cause.
            throw new IllegalStateException("Could not load application properties", e);
        }

    }
    
    public String getDatabaseDriverClassName()
    {
        // Returns null until loadProperties has run, or when no database.driver key was loaded.
        return (String)this.properties.get("database.driver");
    }
}
