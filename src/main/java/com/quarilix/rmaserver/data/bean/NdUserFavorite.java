/*
 * Holds one user's favorite: a link from a security user to a security resource, with a type, a
 * row status code and a creation date, exposed through plain getters and setters. Hashing and
 * equality use only the user and resource pair. Two favorites with different ids, types or dates
 * but the same user and resource are therefore equal and hash alike.
 */
package com.quarilix.rmaserver.data.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * NdUserFavorite Class
 */
public class NdUserFavorite extends NdLcmDataBean implements Serializable {
   
   /**
    * Not used by equals or hashCode, so it may stay null before the row is stored without changing
    * the object's identity.
    */
   private Long favoriteId;
   /**
    * Part of equals and hashCode; setting it or the user after the object is placed in a
    * hash-based collection changes its hash and the collection can no longer find it.
    */
   private NdSecrtyResource secrtyResource;
   private NdSecrtyUser secrtyUser;
   private String rowStatusCd;
   private String favoriteType;
   private Date creationDate;

   public Long getFavoriteId()
   {
      return favoriteId ;
   }
   
   public void setFavoriteId(Long favoriteId)
   {
       this.favoriteId = favoriteId;
   }

   public String getFavoriteType()
   {
      return favoriteType ;
   }
   
   public void setFavoriteType(String favoriteType)
   {
       this.favoriteType = favoriteType;
   }

   public Date getCreationDate()
   {
      return creationDate ;
   }
   
   public void setCreationDate(Date creationDate)
   {
       this.creationDate = creationDate;
   }
      
   public NdSecrtyResource getSecrtyResource()
   {
       return secrtyResource;
   }
   
   public void setSecrtyResource(NdSecrtyResource secrtyResource)
   {
       this.secrtyResource = secrtyResource;
   }
      
   public NdSecrtyUser getSecrtyUser()
   {
       return secrtyUser;
   }
   
   public void setSecrtyUser(NdSecrtyUser secrtyUser)
   {
       this.secrtyUser = secrtyUser;
   }
      
   public String getRowStatusCd()
   {
       return rowStatusCd;
   }
   
   public void setRowStatusCd(String rowStatusCd)
   {
       this.rowStatusCd = rowStatusCd;
   }
   
   /**
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
       // Folds user then resource with the 31 multiplier, and a null member adds 0; with both null
       // the result is 31 * (31 * 1 + 0) + 0 = 961.
       final int PRIME = 31;
       int result = 1;
       result = PRIME * result + ((secrtyUser == null) ? 0 : secrtyUser
               .hashCode());
       result = PRIME * result
               + ((secrtyResource == null) ? 0 : secrtyResource.hashCode());
       return result;
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object obj) {
       if (this == obj)
           return true;
       if (obj == null)
           return false;
       // Compares exact classes rather than using instanceof, so a subclass instance never equals
       // a plain NdUserFavorite, even with the same user and resource.
       if (getClass() != obj.getClass())
           return false;
       final NdUserFavorite other = (NdUserFavorite) obj;
       // Two null users count as equal; otherwise the check is delegated to the user's own equals,
       // and the resource is compared the same way below.
       if (secrtyUser == null) {
           if (other.secrtyUser != null)
               return false;
       } else if (!secrtyUser.equals(other.secrtyUser))
           return false;
       if (secrtyResource == null) {
           if (other.secrtyResource != null)
               return false;
       } else if (!secrtyResource.equals(other.secrtyResource))
           return false;
       return true;
   }

}
