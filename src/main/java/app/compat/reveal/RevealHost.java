/*
 * Contract for a layout that hosts reveals: createReveal passes it one RevealState per reveal
 * through addRevealState. HostReference keeps the host weakly, and LayerAwareReveal adds the host
 * view's layer type at creation plus a layer type for the reveal. RevealAnimatorState sets that
 * reveal layer type to the hardware value, and RevealRadiusProperty is the float property the
 * compat animator drives.
 */
package app.compat.reveal;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;

import java.lang.ref.WeakReference;

public interface RevealHost {

	abstract class HostReference extends RevealAnimations.RevealListenerAdapter {

		WeakReference<RevealHost> host;

		HostReference(RevealHost host) {
			this.host = new WeakReference<>(host);
		}
	}

	abstract class LayerAwareReveal extends HostReference {

		int layerType;
		// 1 = View.LAYER_TYPE_SOFTWARE, 2 = View.LAYER_TYPE_HARDWARE
		int revealLayerType;

		LayerAwareReveal(RevealHost host) {
			super(host);
			// The cast means the host must also be a View; any other RevealHost throws
			// ClassCastException here.
			layerType = ((View) host).getLayerType();
			revealLayerType = 1;
		}
	}

	class RevealAnimatorState extends LayerAwareReveal {

		RevealAnimatorState(RevealHost host) {
			super(host);
			revealLayerType = 2;
		}
	}

	class RevealState {

		public final int centerX;
		public final int centerY;
		public final float startRadius;
		public final float endRadius;
		public final WeakReference<View> viewRef;

		public RevealState(int centerX,
			int centerY,
			float startRadius,
			float endRadius,
			WeakReference<View> viewRef) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.startRadius = startRadius;
			this.endRadius = endRadius;
			this.viewRef = viewRef;
		}

		public View getView() {
			return viewRef.get();
		}
	}

	class RevealRadiusProperty extends FloatProperty<RevealHost> {

		public RevealRadiusProperty() {
			super("revealRadius");
		}

		// The host keeps no radius of its own: it only records each RevealState.
		@Override
		public void setValue(RevealHost host, float value) {}

		@Override
		public Float get(RevealHost host) {
			return 0f;
		}
	}
	RevealRadiusProperty revealRadiusProperty = new RevealRadiusProperty();

	void addRevealState(RevealState revealState);
}
