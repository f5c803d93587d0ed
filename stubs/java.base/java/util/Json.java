/*
 * Stand-in for the JNIOR's JANOS runtime: the device's java.util.Json, which this machine lacks.
 * A JSON object holding only the members that LineSidePrinting calls. Patched into java.base
 * (see pom.xml), so it may use nothing outside java.base.
 */
package java.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Json
{
	private final Map<String, Object> _members = new LinkedHashMap<String, Object>();

	public Json()
	{
	}

	/** Parses JSON object text; throws IllegalArgumentException when it is not one. */
	public Json(String text)
	{
		Parser parser = new Parser(text);
		parser.parseObject(this);
		parser.skipSpace();
		if (parser._pos != text.length())
		{
			throw parser.error("unexpected text");
		}
	}

	/** Reads a JSON file; a missing file gives an empty object. */
	public Json(File file)
	{
		this(readFile(file));
	}

	private static String readFile(File file)
	{
		try
		{
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}";
		}
		catch (IOException ex)
		{
			throw new IllegalArgumentException("Unable to read " + file, ex);
		}
	}

	/** Sets a member; a null value removes it. */
	public void put(String key, Object value)
	{
		if (value == null)
		{
			_members.remove(key);
		}
		else
		{
			_members.put(key, value);
		}
	}

	public Object get(String key)
	{
		return _members.get(key);
	}

	/** Any value as text, or null when the member is missing. */
	public String getString(String key)
	{
		Object value = get(key);
		return (value == null) ? null : String.valueOf(value);
	}

	public int getInt(String key)
	{
		Object value = get(key);
		return (value instanceof Number) ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	public boolean getBoolean(String key)
	{
		Object value = get(key);
		return (value instanceof Boolean) ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value).trim());
	}

	public void save(File file)
	{
		try
		{
			Files.write(file.toPath(), toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException ex)
		{
			throw new IllegalStateException("Unable to save " + file, ex);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		write(sb, this);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value)
	{
		if (value instanceof Json)
		{
			sb.append('{');
			String separator = "";
			for (Map.Entry<String, Object> entry : ((Json) value)._members.entrySet())
			{
				sb.append(separator);
				write(sb, entry.getKey());
				sb.append(':');
				write(sb, entry.getValue());
				separator = ",";
			}
			sb.append('}');
		}
		else if (value instanceof Object[])
		{
			sb.append('[');
			Object[] values = (Object[]) value;
			for (int i = 0; i < values.length; i++)
			{
				sb.append(i > 0 ? "," : "");
				write(sb, values[i]);
			}
			sb.append(']');
		}
		else if (value == null || value instanceof Number || value instanceof Boolean)
		{
			sb.append(value);
		}
		else
		{
			sb.append('"');
			for (char c : value.toString().toCharArray())
			{
				switch (c)
				{
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	private static class Parser
	{
		private final String _text;
		private int _pos = 0;

		Parser(String text)
		{
			_text = text;
		}

		IllegalArgumentException error(String message)
		{
			return new IllegalArgumentException("Invalid JSON, " + message + " at " + _pos + ": " + _text);
		}

		void skipSpace()
		{
			while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
			{
				_pos++;
			}
		}

		char next()
		{
			skipSpace();
			if (_pos >= _text.length())
			{
				throw error("unexpected end");
			}
			return _text.charAt(_pos);
		}

		void expect(char c)
		{
			if (next() != c)
			{
				throw error("'" + c + "' expected");
			}
			_pos++;
		}

		Json parseObject(Json json)
		{
			expect('{');
			if (next() == '}')
			{
				_pos++;
				return json;
			}
			do
			{
				if (next() != '"')
				{
					throw error("member name expected");
				}
				String key = parseString();
				expect(':');
				json._members.put(key, parseValue());
			}
			while (more('}'));
			return json;
		}

		// after an element: true on ',', false on the closing character
		boolean more(char close)
		{
			char c = next();
			_pos++;
			if (c == ',')
			{
				return true;
			}
			if (c != close)
			{
				_pos--;
				throw error("',' or '" + close + "' expected");
			}
			return false;
		}

		Object parseValue()
		{
			char c = next();
			if (c == '{')
			{
				return parseObject(new Json());
			}
			if (c == '[')
			{
				return parseArray();
			}
			if (c == '"')
			{
				return parseString();
			}
			for (String word : new String[] { "true", "false", "null" })
			{
				if (_text.startsWith(word, _pos))
				{
					_pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			return parseNumber();
		}

		Object parseArray()
		{
			expect('[');
			List<Object> values = new ArrayList<Object>();
			if (next() == ']')
			{
				_pos++;
			}
			else
			{
				do
				{
					values.add(parseValue());
				}
				while (more(']'));
			}
			for (Object value : values)
			{
				if (!(value instanceof Json))
				{
					return values.toArray();
				}
			}
			return values.toArray(new Json[0]);
		}

		String parseString()
		{
			StringBuilder sb = new StringBuilder();
			_pos++;
			while (true)
			{
				if (_pos >= _text.length())
				{
					throw error("unterminated string");
				}
				char c = _text.charAt(_pos++);
				if (c == '"')
				{
					return sb.toString();
				}
				if (c == '\\')
				{
					if (_pos >= _text.length())
					{
						throw error("unterminated string");
					}
					char e = _text.charAt(_pos++);
					switch (e)
					{
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						if (_pos + 4 > _text.length())
						{
							throw error("bad escape");
						}
						sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16));
						_pos += 4;
						break;
					default: sb.append(e);
					}
				}
				else
				{
					sb.append(c);
				}
			}
		}

		Object parseNumber()
		{
			int start = _pos;
			while (_pos < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(_pos)) >= 0)
			{
				_pos++;
			}
			String number = _text.substring(start, _pos);
			try
			{
				if (number.matches("-?\\d+"))
				{
					long value = Long.parseLong(number);
					return (value == (int) value) ? (Object) (int) value : (Object) value;
				}
				return Double.valueOf(number);
			}
			catch (NumberFormatException ex)
			{
				_pos = start;
				throw error("value expected");
			}
		}
	}
}
