/*
 * Tests two helpers. XmlUtils.convertNodesFromXml turns each node an XPath matches into a map from
 * its child elements' names to their text. EncryptUtil gives a SHA-256 digest as lowercase hex.
 */
package com.garnodex.util;

import static org.junit.Assert.assertEquals;

import com.brivarel.shop.ShopTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

@RunWith(ShopTestRunner.class)
public class GarnoDexUtilsTest {
    @Test
    public void xmlNodesBecomeMapsOfTheirChildren() throws Exception {
        List<Map<String, Object>> methods = XmlUtils.convertNodesFromXml("<methods><method><name>Card</name>"
                + "<cardType>Visa,JCB</cardType></method><method><name>Bank</name><logoUrl>u</logoUrl></method></methods>", "//method");
        assertEquals(2, methods.size());
        assertEquals("Visa,JCB", methods.get(0).get("cardType"));
        assertEquals("Bank", methods.get(1).get("name"));
        // Only children that are present become keys: the second method has name and logoUrl but
        // no cardType, so its map holds two entries.
        assertEquals(2, methods.get(1).size());
        List<Map<String, Object>> response = XmlUtils.convertNodesFromXml(
                "<response><payment_id>P1</payment_id><payment_status>0</payment_status></response>", "//response");
        assertEquals(1, response.size());
        assertEquals("0", response.get(0).get("payment_status"));
    }

    @Test
    public void sha256IsLowerCaseHex() {
        // Digest of "abc"; the expected string is all lowercase, so the comparison also checks
        // letter case.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                new EncryptUtil().getSHA256Encrypt("abc"));
    }
}
