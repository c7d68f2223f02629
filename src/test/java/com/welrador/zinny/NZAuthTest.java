package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NZAuthTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-auth");
    }

    @Test
    public void deviceLoginAuthorizes() {
        TestSupport.startAndLogin();

        assertTrue(NZAuth.isAuthorized());
        assertEquals("zd3", NZAuth.getIdpAccount().getIdpCode());
        assertNotNull(NZAuth.getZinnyAccessToken());
    }
}
