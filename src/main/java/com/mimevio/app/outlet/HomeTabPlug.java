/*
 * A home-screen tab that supplies its label id, a normal and a selected image id, and the fragment
 * shown as its content. It also holds two badge counts. Setting either count notifies listeners
 * through the TabPlug change event.
 */
package com.mimevio.app.outlet;

import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.IComponentHolder;
import com.raldavel.holder.ImageHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.outlet.tab.TabPlug;

public class HomeTabPlug extends TabPlug{

		/**
		 * Values intended for the type field; only the five-argument constructor can set one.
		 */
		public final static int TYPE_HOME_FLASH_SALES = 0;
		public final static int TYPE_HOME_GLOBAL_SALES = 1;
		public final static int TYPE_HOME_SHOPPING_CART = 2;
		public final static int TYPE_HOME_SELF = 3;
		
		int stringId;
		int imageId;
		int imageSelectedId;
		FragmentHolder holder;
		/**
		 * The initialiser of 0 is always overwritten, because every constructor ends in the
		 * five-argument one, which assigns type.
		 */
		int type = 0;
		int selfTotal = 0;
		int cartQty = 0;
		
		/**
		 * The shorter constructors pass -1 for whatever they omit, so these tabs get type -1,
		 * which matches none of the TYPE_HOME constants.
		 */
		public HomeTabPlug(int imageId, int imageSelectedId, FragmentHolder holder) {
			this(imageId, imageSelectedId, -1, holder,-1);
		}
		
		public HomeTabPlug(int imageId, int imageSelectedId, int stringId, FragmentHolder holder) {
			this(imageId, imageSelectedId, stringId, holder,-1);
		}
		
		public HomeTabPlug(int imageId, int imageSelectedId, int stringId, FragmentHolder holder, int type) {
			this.imageId = imageId;
			this.imageSelectedId = imageSelectedId;
			this.holder = holder;
			this.stringId = stringId;
			this.type = type;
		}		
		
		@Override
		public TextHolder getText() {
			return TextHolder.get(stringId);
		}

		@Override
		public ImageHolder getIcon() {
			// No icon holder is provided; the icons are exposed as raw resource ids through
			// getImageId and getImageSelectedId.
			return null;
		}

		@Override
		public IComponentHolder getContent() {
			return holder;
		}
		
		public int getImageId() {
			return this.imageId;
		}
		
		public int getImageSelectedId() {
			return this.imageSelectedId;
		}
		
		public int getType() {
			return this.type;
		}
		
		public int getSelfTotal() {
			return selfTotal;
		}

		public void setSelfTotal(int selfTotal) {
			this.selfTotal = selfTotal;
			// The event is fired after the value is stored, so listeners read the new count. It
			// fires even when the value is unchanged.
			fireTabPlugChangedEvent();
		}
		
		public int getCartQty() {
			return cartQty;
		}

		public void setCartQty(int cartQty) {
			this.cartQty = cartQty;
			fireTabPlugChangedEvent();
		}
}
