/*
 * Event subclass whose event name is "addToCart"; it also exposes one million as a BigDecimal
 * constant.
 */
package unnamed;

import java.math.BigDecimal;

public final class AddToCartEvent
extends AbstractEvent<AddToCartEvent>
{
	static final BigDecimal MICROS_PER_UNIT = BigDecimal.valueOf(1000000L);
	
	@Override
	final String getEventName()
	{
		return "addToCart";
	}
}
