package velravo.vhs.healthrun.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailValidatorTest {

	@Test
	public void emailNeedsNameAtDomain() {
		assertTrue(EmailValidator.isValid("zhang.san@mail.example.com"));
		assertFalse(EmailValidator.isValid("zhangsan123"));
		assertFalse(EmailValidator.isValid("zhangsan@"));
		assertFalse(EmailValidator.isValid(null));
	}

	@Test
	public void passwordNeedsSixCharacters() {
		assertFalse(EmailValidator.isValidPassword("12345"));
		assertTrue(EmailValidator.isValidPassword("abc123"));
		assertFalse(EmailValidator.isValidPassword(null));
	}
}
