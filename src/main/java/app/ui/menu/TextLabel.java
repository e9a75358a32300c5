/*
 * Draws a block of text inside a form rectangle in one of three modes: wrapped lines, pages
 * stepped through by keys, or a single line that swings sideways when too wide. setText splits the
 * text into the lines array and counts lines and pages, which paint then reads. startScroll or
 * enablePaging must be called before setText to take effect, because setText decides the mode.
 * Text is drawn either through the shared BitmapFont or through FontAtlas with a font id, chosen
 * by useFontObject.
 */
package app.ui.menu;

import app.font2.BitmapFont;
import app.font2.FontAtlas;
import app.game2.GameCanvas;
import app.input.InputState;
import app.display.Graphics;

public final class TextLabel extends BaseWidget {

	public String text;
	byte fontId;
	/**
	 * Shared by every label: setText sizes each new lines array from it, and enablePaging always
	 * sets it to 150, which raises the limit for all later labels.
	 */
	public static int MAX_LINES = 15;
	public String[] lines;
	private String hint;
	int pageLineCount;
	boolean paginated;
	boolean scrolling;
	public int scrollDir;
	public short scrollOffset;
	public int textWidth;
	public int pageIndex;
	public int pageCount;
	public int visibleLines;
	public BitmapFont font;
	public boolean useFontObject;
	/** Cleared when a language is chosen. */
	public static boolean useWordWrap;

	public TextLabel(int form, int item) {
		hint = "";
		paginated = false;
		scrolling = false;
		scrollDir = -1;
		scrollOffset = 0;
		textWidth = 0;
		pageIndex = 0;
		pageCount = 0;
		font = GameCanvas.fontRenderer;
		short[] _s = FontData.getItemRect(form, item);
		bounds = new Rect2(_s);
		alignment = 3;
		enabled = true;
		backgroundColor = -1;
		visibleLines = 0;
	}

	/** A label at an item of the achievement form (11), showing the text in the game's font. */
	public TextLabel(int item, String value) {
		this(11, item);
		useFontObject = true;
		setText(value);
	}

	public TextLabel(short[] rect) {
		hint = "";
		paginated = false;
		scrolling = false;
		scrollDir = -1;
		scrollOffset = 0;
		textWidth = 0;
		pageIndex = 0;
		pageCount = 0;
		font = GameCanvas.fontRenderer;
		bounds = new Rect2(rect);
		alignment = 3;
		enabled = true;
		backgroundColor = -1;
		visibleLines = 0;
		useFontObject = true;
	}

	public TextLabel() {
		hint = "";
		paginated = false;
		scrolling = false;
		scrollDir = -1;
		scrollOffset = 0;
		textWidth = 0;
		pageIndex = 0;
		pageCount = 0;
		font = GameCanvas.fontRenderer;
		bounds = new Rect2(0, 0, 0, 0);
		alignment = 3;
		enabled = true;
		backgroundColor = -1;
		visibleLines = 0;
	}

	public final void enablePaging() {
		paginated = true;
		if (paginated) {
			MAX_LINES = 150;
		} else {
			MAX_LINES = 15;
		}
	}

	public final void setFontId(byte id) {
		fontId = id;
	}

	public final String getText() {
		return text;
	}

	/** Shows the text as one line that swings back and forth when it is wider than the bounds. */
	public final void startScroll() {
		scrolling = true;
	}

	public final void dispose() {
		text = null;
		lines = null;
	}

	@Override
	public final void paint(Graphics _g) {
		if (enabled && text != null && text != "") {
			if (useFontObject && backgroundColor == -1) {
				// A label drawn with the font object and no colour set gets a fixed default, which
				// is written back into backgroundColor and kept.
				backgroundColor = 16770143;
			}

			int savedColor = 0;

			// The font is shared, so its colour is saved here and restored after drawing.
			if (backgroundColor != -1) {
				savedColor = font.getColor();
				font.setColor(backgroundColor);
			}

			if (paginated || scrolling) {
				if (!paginated && scrolling) {
					// The clip is extended 20 px below the bounds, then reset to the full 480x320
					// screen.
					_g.setClip(bounds.x, bounds.y, bounds.width, bounds.height + 20);

					if (useFontObject) {
						font.drawString(_g, lines[0], bounds.x + scrollOffset,
								bounds.y);
					} else {
						FontAtlas.drawText(lines[0], fontId, bounds.x
								+ scrollOffset, bounds.y, _g);
					}

					// 文本超出宽度时来回滚动
					if (textWidth > bounds.width) {
						int _overflow = textWidth - bounds.width;

						// The direction flips once the offset leaves the range -_overflow to +_overflow. Text 150
						// wide in a box 100 wide swings 50 px each way, 3 px per paint.
						if (bounds.x + scrollOffset < bounds.x - _overflow
								|| bounds.right + scrollOffset > _overflow + bounds.right) {
							scrollDir = -scrollDir;
						}

						// Each paint moves the text 3 px in scrollDir, starting leftward at -1.
						scrollOffset += scrollDir * 3;
					}

					_g.setClip(0, 0, 480, 320);
				} else {
					int _row = 0;

					for (int i = pageIndex * pageLineCount; i < pageIndex
							* pageLineCount + pageLineCount; i++) {
						if (lines[i] != null && i <= visibleLines) {
							if (useFontObject) {
								font.drawString(_g, lines[i], bounds.x, bounds.y
										+ font.getHeight() * _row);
							} else {
								FontAtlas.drawText(lines[i], fontId,
										bounds.x, bounds.y
												+ FontAtlas.height(fontId)
												* _row, _g);
							}
						}

						_row++;
					}
				}
			} else {
				for (int i = 0; i < lines.length && lines[i] != null
						&& i <= visibleLines; i++) {
					if (!useFontObject) {
						// FontAtlas width is estimated as a fixed advance per character.
						int _w = FontAtlas.advance(fontId) * lines[i].length();
						int _h = FontAtlas.height(fontId);
						int _x = 0;
						int _y = 0;

						// Alignment 20 puts the line at the top-left and 3 centres it. Any other
						// value draws it at 0, 0, and each line is moved down by i font heights.
						if (alignment == 20) {
							_x = bounds.x;
							_y = bounds.y;
						} else if (alignment == 3) {
							_x = bounds.x + (bounds.width - _w) / 2;
							_y = bounds.y + (bounds.height - _h) / 2;
						}

						FontAtlas.drawText(lines[i], fontId, _x, _y
								+ FontAtlas.height(fontId) * i, _g);
					} else if (alignment == 3) {
						int _w = font.getTextWidth(lines[i]);
						int _x = bounds.x + (bounds.width - _w) / 2;
						int _fH = font.getHeight();
						// The block of visibleLines lines is centred vertically, so a 60 px box
						// with three 12 px lines starts 12 px down.
						int _y = bounds.y
								+ (bounds.height - visibleLines * _fH) / 2;

						if (visibleLines == 1) {
							_y = bounds.y + (bounds.height - _fH) / 2;
							font.drawString(_g, lines[i], _x, _y + font.getHeight()
									* i);
						} else {
							font.drawString(_g, lines[i], _x, _y + font.getHeight()
									* i);
						}
					} else {
						font.drawString(_g, lines[i], bounds.x, bounds.y
								+ font.getHeight() * i);
					}
				}
			}

			if (backgroundColor != -1) {
				font.setColor(savedColor);
			}
		}
	}

	public final void setText(String value) {
		// Every call replaces lines with a fresh array of MAX_LINES slots. A null text leaves it
		// empty with visibleLines at 0.
		visibleLines = 0;
		text = value;
		lines = null;

		if (lines == null) {
			lines = new String[MAX_LINES];
		}

		value = text;

		if (lines == null) {
			lines = new String[MAX_LINES];
		}

		if (value == null) {
			return;
		} else {
			if (scrolling) {
				// The whole text becomes one line, and its width is measured so paint knows how
				// far to swing.
				lines[0] = value;
				visibleLines = 1;

				if (useFontObject) {
					textWidth = font.getTextWidth(value);
				} else {
					textWidth = FontAtlas.advance(fontId) * value.length();
				}

				scrollDir = -1;
				scrollOffset = 0;
			} else {
				int _startIndex = 0;
				int _lineIndex = 0;
				int _currentWidth = 0;
				int _charWidth = 0;
				int _endIndex = 0;

				// 按 '|' 和可用宽度折行
				for (int i = 0; i < value.length(); i++) {
					// A '|' ends a line and is dropped, since the next line starts one past it.
					// The last character extends the final line so that it is kept.
					if (value.charAt(i) == '|' || i == value.length() - 1) {
						if (i == value.length() - 1) {
							_endIndex++;
						}

						String _sub = value.substring(_startIndex, _endIndex);
						lines[_lineIndex] = _sub;
						_startIndex = _endIndex + 1;
						visibleLines++;
						_lineIndex++;
						_currentWidth = 0;
					} else {
						if (useFontObject) {
							_charWidth = font.getCharWidth(value, i);
						} else {
							String _char = value.substring(i, i + 1);
							_charWidth = FontAtlas.advance(fontId)
									* _char.length();
						}

						// A character that would overflow the box starts the next line with its
						// own width. With 10 px characters in a 30 px box, "abcde" splits into
						// "abc" and "de". The last character is never width-checked.
						if (_currentWidth + _charWidth > bounds.width) {
							String _sub = value.substring(_startIndex,
									_endIndex);
							lines[_lineIndex] = _sub;
							_startIndex = _endIndex;
							visibleLines++;
							_lineIndex++;
							_currentWidth = _charWidth;
						} else {
							_currentWidth += _charWidth;
						}
					}

					_endIndex++;
				}

				// 计算页数与第一页的行数
				if (paginated) {
					int _pageTotal = 1;
					int _y = 0;
					int _lineInPage = 0;
					boolean _newPage = false;
					pageIndex = 0;
					pageCount = 0;

					for (int i = 0; i < lines.length && lines[i] != null; i++) {
						if (useFontObject) {
							// With a 50 px box and 12 px lines, four lines fit, so ten lines give
							// pageLineCount 4 and pageCount 3. pageLineCount counts only the first
							// page.
							if (_y + font.getHeight() > bounds.height) {
								_pageTotal++;
								pageCount = _pageTotal;
								_y = 0;
								_newPage = true;
							}
						} else if (_y + FontAtlas.height(fontId) > bounds.height) {
							_pageTotal++;
							pageCount = _pageTotal;
							_y = 0;
							_newPage = true;
						}

						if (useFontObject) {
							_y += font.getHeight();
						} else {
							_y += FontAtlas.height(fontId);
						}

						if (!_newPage) {
							_lineInPage++;
							pageLineCount = _lineInPage;
						}

						if (pageCount == 0) {
							pageCount = 1;
						}

						if (i != lines.length - 1) {
							String[] _lines = lines;
						}
					}
				}
			}
		}
	}

	public final boolean handleKeys() {
		// Only paged labels react: keys 1 and 2 are consumed without change, 4 goes back a page
		// and 8 goes forward, both wrapping around. True means the key was used.
		if (paginated) {
			if (InputState.isPressed(1) || InputState.isPressed(2)) {
				return true;
			}

			if (InputState.isPressed(4)) {
				if (pageIndex - 1 < 0) {
					pageIndex = pageCount - 1;
				} else {
					pageIndex--;
				}

				return true;
			}

			if (InputState.isPressed(8)) {
				if (pageIndex + 1 >= pageCount) {
					pageIndex = 0;
				} else {
					pageIndex++;
				}

				return true;
			}
		}

		return false;
	}
}
