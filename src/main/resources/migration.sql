INSERT INTO SECRTY_USER_ROLE (tenantCd, rowStatusCd, roleUniqueName, roleName) VALUES (1, 'Active', 'Viewer', 'Viewer');
