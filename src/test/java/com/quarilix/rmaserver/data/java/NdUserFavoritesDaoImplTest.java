/*
 * Tests the favorites DAO on the shared test database. A resource is saved through the
 * authorization DAO, bookmarked for the user admin, listed for its project location and checked.
 * The bookmark is then deleted, and both the check and the listing must show it gone.
 */
package com.quarilix.rmaserver.data.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIUserFavoritesDao;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdUserFavorite;
import com.quarilix.rmaserver.security.admin.auth.java.NdRmaUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** User favorites through NdUserFavoritesDaoImpl: add, list, remove. */
class NdUserFavoritesDaoImplTest {

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    @Test
    void addsListsAndRemovesABookmark() {
        NdSecrtyResource resource = new NdSecrtyResource();
        resource.setResourcePath("/rules/Pricing");
        resource.setResourceDisplayName("Pricing");
        resource.setProjectLocation("/projects/Loans");
        resource.setRepositoryName("favoritesRepo");
        // Saved through the authorization DAO before it is bookmarked.
        NdDataAccessorFactory.getAuthorizationDao().saveOrUpdate(resource);

        NdIUserFavoritesDao favorites = NdDataAccessorFactory.getUserFavoritesDao();
        // A user with only a name, an empty password and no roles is enough for the favorites
        // calls.
        NdRmaUser admin = new NdRmaUser("admin", "", new ArrayList());
        favorites.addFavorite(admin, resource, "Bookmark");

        // Lists favorites of kind Bookmark in the given project locations, with 10 as the last
        // argument; one match is expected.
        List listed = favorites.getFavoritesByUser(admin, Collections.singletonList("/projects/Loans"), "Bookmark", 10);
        assertEquals(1, listed.size());
        assertEquals("/rules/Pricing", ((NdUserFavorite) listed.get(0)).getSecrtyResource().getResourcePath());
        assertTrue(favorites.isBookmarked(admin, "/rules/Pricing", "/projects/Loans", "favoritesRepo"));

        // The check and the delete name the resource by path, project location and repository, not
        // by the saved bean.
        favorites.deleteBookmark(admin, "/rules/Pricing", "/projects/Loans", "favoritesRepo");
        assertFalse(favorites.isBookmarked(admin, "/rules/Pricing", "/projects/Loans", "favoritesRepo"));
        assertEquals(0, favorites.getFavoritesByUser(admin, Collections.singletonList("/projects/Loans"), "Bookmark", 10).size());
    }
}
