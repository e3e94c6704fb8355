/*
 * Builds an image URL by putting a query string of transform operations after a path. Operations
 * come from the typed methods or from applyParameter, which tries each class in IMAGE_OPS against
 * a name/value map and keeps only those that found their required values. At most one operation of
 * each class is kept, in the order first added, and a later one of the same class replaces the
 * earlier one in place. buildURL has each operation append its name=value pairs, and an operation
 * may also rewrite the path; FormatOp does this to swap the file extension.
 */
package com.dralelor.beehive.foundation.util;

import com.dralelor.beehive.foundation.url.URLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class to build image transform URLs.
 * <p>
 * A generated URL has the following format: <code>prefix[?NAME=VALUE[&...]]</code>
 * 
 */
public class ImageURLBuilder {

	/**
	 * Classes that applyParameter creates by reflection, so each needs a no-argument constructor.
	 * SharpenOp and TextOverlayOp are not listed, so they are added only through sharpen and
	 * textOverlay. The array order sets the query order for operations built from a map.
	 */
	private final static Class<?>[] IMAGE_OPS = new Class<?>[] { ScaleOp.class, CropOp.class, ImageOverlayOp.class,
	        FormatOp.class };

	/**
	 * Not final: buildURL stores the path returned by the operations here, so a second call starts
	 * from the rewritten path.
	 */
	private String path;
	private final List<ImageTransformOp> ops = new ArrayList<ImageTransformOp>();

	public ImageURLBuilder(String path) {
		this(path, null);
	}

	public ImageURLBuilder(String path, Map<String, Object> parameter) {
		this.path = path;
		if (parameter != null) {
			applyParameter(parameter);
		}
	}

	/**
	 * Classes are matched exactly with getClass. A replacement keeps the old position in the list,
	 * and only a new class is added at the end.
	 */
	private void addOp(ImageTransformOp newop) {
		for (int i = 0; i < ops.size(); i++) {
			ImageTransformOp op = ops.get(i);
			if (op.getClass() == newop.getClass()) {
				ops.set(i, newop);
				return;
			}
		}
		ops.add(newop);
	}

	/**
	 * Errors from reflective creation are printed to standard output and that class is skipped.
	 * Classes whose applyParameter returns false are left out, so any earlier operation of the
	 * same class stays.
	 */
	public void applyParameter(Map<String, Object> parameter) {
		for (Class<?> opClazz : IMAGE_OPS) {
			try {
				ImageTransformOp op = (ImageTransformOp) opClazz.newInstance();
				if (op.applyParameter(parameter)) {
					this.addOp(op);
				}
			} catch (InstantiationException inexc) {
				System.out.println(inexc);
			} catch (IllegalAccessException ilexc) {
				System.out.println(ilexc);
			}
		}
	}

	public void scale(Integer width, Integer height, String filter, String mode, String color) {
		this.addOp(new ScaleOp(width, height, mode));

	}

	public void sharpen(float sharpness) {
		this.addOp(new SharpenOp(sharpness));
	}

	public void crop(int x, int y, int width, int height) {
		this.addOp(new CropOp(x, y, width, height));
	}

	public void imageOverlay(int x, int y, String overlayURL) {
		this.addOp(new ImageOverlayOp(x, y, overlayURL));
	}

	public void textOverlay(int x, int y, String text, String font, int fontSize, String textColor) {
		this.addOp(new TextOverlayOp(x, y, text, font, fontSize, textColor));
	}

	public void format(Float quality, String format, String strip) {
		this.addOp(new FormatOp(quality, format, strip));
	}

	/**
	 * Worked example: path "img/a.png" with ScaleOp(100, null, null) then FormatOp("jpg"). The
	 * builder gets "?sw=100", then "&sfrm=png", and the path becomes "img/a.jpg". The result is
	 * "img/a.jpg?sw=100&sfrm=png".
	 */
	public String buildURL() {
		StringBuilder builder = new StringBuilder();
		if (ops.size() > 0) {
			boolean first = true;
			for (ImageTransformOp op : ops) {
				// The separator is written here before each operation, so an operation must append
				// its pairs without a leading '?' or '&'.
				builder.append((first) ? '?' : '&');
				first = false;
				path = op.appendURL(path, builder);
			}
		}
		// The path is inserted only after the loop because an operation may have rewritten it.
		builder.insert(0, path);
		return builder.toString();
	}

	// ---------------------------------------------------------------------------
	// Following helper class represents the different image transform operations.
	// ---------------------------------------------------------------------------
	static abstract class ImageTransformOp {
		/**
		 * Fills this operation from the map and returns true only if the values it needs were
		 * present.
		 */
		public abstract boolean applyParameter(Map<String, Object> value);

		/**
		 * Appends this operation's pairs to builder and returns the path to use from then on,
		 * either unchanged or rewritten.
		 */
		public abstract String appendURL(String path, StringBuilder builder);

		/**
		 * Any Number is accepted and narrowed with intValue; for example, 2.9 becomes 2. A missing
		 * key or a non-Number value such as the String "100" gives null.
		 */
		protected Integer getIntParameter(Map<String, Object> parameter, String name) {
			if (parameter.containsKey(name)) {
				Object value = parameter.get(name);
				if (value instanceof Number) {
					return ((Number) value).intValue();
				}
			}
			return null;
		}

		protected Float getFloatParameter(Map<String, Object> parameter, String name) {
			if (parameter.containsKey(name)) {
				Object value = parameter.get(name);
				if (value instanceof Number) {
					return ((Number) value).floatValue();
				}
			}
			return null;
		}

		/**
		 * Only String values are returned. Any other type counts as absent.
		 */
		protected String getStringParameter(Map<String, Object> parameter, String name) {
			if (parameter.containsKey(name)) {
				Object value = parameter.get(name);
				if (value instanceof String) {
					return (String) value;
				}
			}
			return null;
		}

		/**
		 * Used for the free-text values (overlay URI, text, font and color) before they go into
		 * the query.
		 */
		protected String encodedString(String value) {
			return URLCoder.encode(value, false);
		}
	}

	static class ScaleOp extends ImageTransformOp {

		private static final String API_WIDTH = "scaleWidth";
		private static final String API_HEIGHT = "scaleHeight";
		private static final String API_MODE = "scaleMode";
		/**
		 * Matched by index with URL_MODE_VALUES: a mode equal to entry i is written as
		 * URL_MODE_VALUES[i].
		 */
		private static final String API_MODE_VALUES[] = { "cut", "fit" };

		private static final String URL_WIDTH = "sw";
		private static final String URL_HEIGHT = "sh";
		private static final String URL_MODE = "sm";
		private static final String URL_MODE_VALUES[] = { "cut", "fit" };

		private Integer width = null;
		private Integer height = null;
		private String mode = null;

		ScaleOp() {
		}

		ScaleOp(Integer width, Integer height, String mode) {
			this.width = width;
			this.height = height;
			this.mode = mode;
		}

		@Override
		public boolean applyParameter(Map<String, Object> parameter) {
			width = getIntParameter(parameter, API_WIDTH);
			height = getIntParameter(parameter, API_HEIGHT);
			mode = getStringParameter(parameter, API_MODE);
			// Accepted when at least one dimension is present. The mode is optional.
			return (width != null || height != null);
		}

		@Override
		public String appendURL(String path, StringBuilder builder) {
			if (width != null) {
				builder.append(URL_WIDTH).append('=').append(width.intValue());
			}
			if (height != null) {
				if (width != null) {
					builder.append('&');
				}
				builder.append(URL_HEIGHT).append('=').append(height.intValue());
			}
			// The mode is written only when both dimensions are set, and it is matched ignoring
			// case. For example, "FIT" gives "&sm=fit", and an unknown mode writes nothing.
			if (mode != null && (width != null && height != null)) {
				for (int i = 0; i < API_MODE_VALUES.length; i++) {
					if (API_MODE_VALUES[i].equalsIgnoreCase(mode)) {
						if (height != null || width != null) {
							builder.append('&');
						}
						builder.append(URL_MODE).append('=').append(URL_MODE_VALUES[i]);
					}
				}
			}
			return path;
		}
	}

	static class CropOp extends ImageTransformOp {

		private static final String API_X = "cropX";
		private static final String API_Y = "cropY";
		private static final String API_WIDTH = "cropWidth";
		private static final String API_HEIGHT = "cropHeight";

		private static final String URL_X = "cx";
		private static final String URL_Y = "cy";
		private static final String URL_WIDTH = "cw";
		private static final String URL_HEIGHT = "ch";

		// Required
		private int x;
		private int y;
		private int width;
		private int height;

		CropOp() {
		}

		CropOp(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean applyParameter(Map<String, Object> parameter) {
			// All four values are required. An early false leaves some fields set, but
			// applyParameter then drops the operation.
			Integer v = getIntParameter(parameter, API_X);
			if (v == null) {
				return false;
			}
			x = v.intValue();

			v = getIntParameter(parameter, API_Y);
			if (v == null) {
				return false;
			}
			y = v.intValue();

			v = getIntParameter(parameter, API_WIDTH);
			if (v == null) {
				return false;
			}
			width = v.intValue();

			v = getIntParameter(parameter, API_HEIGHT);
			if (v == null) {
				return false;
			}
			height = v.intValue();

			return true;
		}

		@Override
		public String appendURL(String path, StringBuilder builder) {
			// Pairs always appear in the order cx, cy, cw, ch, separated by '&'.
			builder.append(URL_X).append('=').append(x).append('&');
			builder.append(URL_Y).append('=').append(y).append('&');
			builder.append(URL_WIDTH).append('=').append(width).append('&');
			builder.append(URL_HEIGHT).append('=').append(height);
			return path;
		}
	}

	static class ImageOverlayOp extends ImageTransformOp {

		private static final String API_X = "imageX";
		private static final String API_Y = "imageY";
		private static final String API_URI = "imageURI";

		private static final String URL_X = "ox";
		private static final String URL_Y = "oy";
		private static final String URL_URI = "oimg";

		// Required
		private int x;
		private int y;
		private String uri;

		ImageOverlayOp() {
		}

		ImageOverlayOp(int x, int y, String uri) {
			this.x = x;
			this.y = y;
			this.uri = uri;

		}

		@Override
		public boolean applyParameter(Map<String, Object> parameter) {
			Integer v = getIntParameter(parameter, API_X);
			if (v == null) {
				return false;
			}
			x = v.intValue();

			v = getIntParameter(parameter, API_Y);
			if (v == null) {
				return false;
			}
			y = v.intValue();

			uri = getStringParameter(parameter, API_URI);
			// The URI is required along with both coordinates.
			return uri != null;
		}

		@Override
		public String appendURL(String path, StringBuilder builder) {
			builder.append(URL_X).append('=').append(x).append('&');
			builder.append(URL_Y).append('=').append(y).append('&');
			builder.append(URL_URI).append('=').append(encodedString(uri));
			return path;
		}
	}

	static class TextOverlayOp extends ImageTransformOp {

		private static final String API_X = "textX";
		private static final String API_Y = "textY";
		private static final String API_TEXT = "text";
		private static final String API_FONT = "font";
		private static final String API_COLOR = "textColor";
		private static final String API_SIZE = "fontSize";

		private static final String URL_X = "tx";
		private static final String URL_Y = "ty";
		private static final String URL_TEXT = "tt";
		private static final String URL_FONT = "tf";
		private static final String URL_COLOR = "tc";
		private static final String URL_SIZE = "ts";

		// Required
		private int x;
		private int y;
		private String text;
		private String font;
		private String textColor;
		private int fontSize;

		TextOverlayOp() {
		}

		TextOverlayOp(int x, int y, String text, String font, int size, String color) {
			this.x = x;
			this.y = y;
			this.text = text;
			this.font = font;
			this.fontSize = size;
			this.textColor = color;
		}

		@Override
		public boolean applyParameter(Map<String, Object> parameter) {
			// All six values are required. The integers are checked before the strings, and the
			// first missing one returns false.
			Integer v = getIntParameter(parameter, API_X);
			if (v == null) {
				return false;
			}
			x = v.intValue();

			v = getIntParameter(parameter, API_Y);
			if (v == null) {
				return false;
			}
			y = v.intValue();

			v = getIntParameter(parameter, API_SIZE);
			if (v == null) {
				return false;
			}
			fontSize = v.intValue();

			text = getStringParameter(parameter, API_TEXT);
			if (text == null) {
				return false;
			}

			font = getStringParameter(parameter, API_FONT);
			if (font == null) {
				return false;
			}

			textColor = getStringParameter(parameter, API_COLOR);
			if (textColor == null) {
				return false;
			}

			return true;
		}

		@Override
		public String appendURL(String path, StringBuilder builder) {
			// The size pair comes before the color pair, so the order is tx, ty, tt, tf, ts, tc.
			builder.append(URL_X).append('=').append(x).append('&');
			builder.append(URL_Y).append('=').append(y).append('&');
			builder.append(URL_TEXT).append('=').append(encodedString(text)).append('&');
			builder.append(URL_FONT).append('=').append(encodedString(font)).append('&');
			builder.append(URL_SIZE).append('=').append(fontSize).append('&');
			builder.append(URL_COLOR).append('=').append(encodedString(textColor));
			return path;
		}
	}

	static class SharpenOp extends ImageTransformOp {

		private static final String API_SHARPNESS = "sharpness";
		private static final String URL_SHARPNESS = "shrp";

		// Required
		private float sharpness;

		SharpenOp() {
		}

		SharpenOp(float sharpness) {
			this.sharpness = sharpness;
		}

		@Override
		public boolean applyParameter(Map<String, Object> parameter) {
			Float v = getFloatParameter(parameter, API_SHARPNESS);
			if (v == null) {
				return false;
			}
			sharpness = v.floatValue();

			return true;
		}

		@Override
		public String appendURL(String path, StringBuilder builder) {
			// The float is appended in Java's decimal form, so 2 becomes "shrp=2.0" and 1.5
			// becomes "shrp=1.5".
			builder.append(URL_SHARPNESS).append('=').append(sharpness);
			return path;
		}
	}

	static class FormatOp extends ImageTransformOp {

		private static final String API_FORMAT = "format";
		private static final String URL_FORMAT = "sfrm";

		// Optional; when present, the output format changes
		private String format = null;

		FormatOp() {
		}

		FormatOp(Float quality, String format, String strip) {
			this.format = format;
		}

		@Override
		public boolean applyParameter(Map<String, Object> parameter) {
			format = getStringParameter(parameter, API_FORMAT);
			// Accepted only when a format string is present. The quality and strip arguments of
			// the other constructor are not stored.
			return format != null;
		}

		/**
		 * Splits at the last '.' of the path. The old extension goes in as sfrm and the returned
		 * path ends with the new format. With no '.', nothing is appended and the path is
		 * unchanged.
		 */
		@Override
		public String appendURL(String path, StringBuilder builder) {
			if (format != null) {
				int dot = path.lastIndexOf('.');
				if (dot >= 0) {
					builder.append(URL_FORMAT).append('=').append(path.substring(dot + 1));
					return path.subSequence(0, dot + 1) + format;
				}
			}
			return path;
		}
	}
}
