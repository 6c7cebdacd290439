/*
 * Decodes three fixed text literals with Functions.deserializeEntryObject and logs each result's
 * toString through Functions.logMessage at level 2, then prints one literal string directly. The
 * steps run in order and share no state of their own beyond what the Functions calls keep.
 */
package com.midanix.test;

import com.midanix.Functions;

public class EntryDeserializationTest {
	
	/**
	 * main declares no checked exceptions, so anything that escapes it from the Functions calls is
	 * unchecked and ends the run.
	 */
	public static void main(String[] args){
		
		// The pieces are joined by compile-time concatenation with no separator, so the source
		// line breaks are not part of the value passed below.
		String entry1 = "rO0ABXNyABdjb20uYm1jLmFyc3lzLmFwaS5FbnRyee4hqtwRYYFNAgAAeHIAF2phdmEudXRpbC5MaW5r" +
						"ZWRIYXNoTWFwNMBOXBBswPsCAAFaAAthY2Nlc3NPcmRlcnhyABFqYXZhLnV0aWwuSGFzaE1hcAUH" +
						"2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAx3CAAAABAAAAAIc3IA" +
						"EWphdmEubGFuZy5JbnRlZ2VyEuKgpPeBhzgCAAFJAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVy" +
						"hqyVHQuU4IsCAAB4cAAAAAFzcgAXY29tLmJtYy5hcnN5cy5hcGkuVmFsdWVxejcQAlMqUwIAA0wA" +
						"Bl9hbGlhc3QAEkxqYXZhL2xhbmcvU3RyaW5nO0wACV9kYXRhVHlwZXQAHExjb20vYm1jL2Fyc3lz" +
						"L2FwaS9EYXRhVHlwZTtMAAZfdmFsdWV0ABJMamF2YS9sYW5nL09iamVjdDt4cHBzcgAaY29tLmJt" +
						"Yy5hcnN5cy5hcGkuRGF0YVR5cGX8LxVQnMULYgIAAUkABm1fdHlwZXhwAAAABHQADzQ1MDAwMDAw" +
						"MDAwMDAwMXNxAH4ABCAAAAFzcQB+AAdwcQB+AA10AANNQzNzcQB+AAQgAAACc3EAfgAHcHEAfgAN" +
						"dAACMTBzcQB+AAQgAAAoc3EAfgAHcHEAfgANdAAmR3Jvc3NyYXVtLVBhcGllcmJlaMODwqRsdGVy" +
						"IDE1MDAgQmxhdHRzcQB+AAQgAAApc3EAfgAHcHEAfgANdAAJQUZTRDQwMDAzc3EAfgAEIAAAKnNx" +
						"AH4AB3BxAH4ADXQABDEwLTFzcQB+AAQgAAADc3EAfgAHcHNxAH4ADAAAAABwc3EAfgAEIAAAK3Nx" +
						"AH4AB3BxAH4AIHB4AA==";
	
		String entry2 = "rO0ABXNyABdjb20uYm1jLmFyc3lzLmFwaS5FbnRyee4hqtwRYYFNAgAAeHIAF2phdmEudXRpbC5MaW5r" +
						"ZWRIYXNoTWFwNMBOXBBswPsCAAFaAAthY2Nlc3NPcmRlcnhyABFqYXZhLnV0aWwuSGFzaE1hcAUH" +
						"2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAx3CAAAABAAAAAGc3IA" +
						"EWphdmEubGFuZy5JbnRlZ2VyEuKgpPeBhzgCAAFJAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVy" +
						"hqyVHQuU4IsCAAB4cAAAAAFzcgAXY29tLmJtYy5hcnN5cy5hcGkuVmFsdWVxejcQAlMqUwIAA0wA" +
						"Bl9hbGlhc3QAEkxqYXZhL2xhbmcvU3RyaW5nO0wACV9kYXRhVHlwZXQAHExjb20vYm1jL2Fyc3lz" +
						"L2FwaS9EYXRhVHlwZTtMAAZfdmFsdWV0ABJMamF2YS9sYW5nL09iamVjdDt4cHBzcgAaY29tLmJt" + 
						"Yy5hcnN5cy5hcGkuRGF0YVR5cGX8LxVQnMULYgIAAUkABm1fdHlwZXhwAAAABHQADzQ1MTAwMDAw" +
						"MDAwMDAwMXNxAH4ABCAAAAFzcQB+AAdwcQB+AA10AANNQzNzcQB+AAQgAAACc3EAfgAHcHEAfgAN" +
						"dAACMTBzcQB+AAQgAAAoc3EAfgAHcHEAfgANdAAmR3Jvc3NyYXVtLVBhcGllcmJlaMODwqRsdGVy" +
						"IDE1MDAgQmxhdHRzcQB+AAQgAAApc3EAfgAHcHEAfgANdAAJQUZTRDQwMDAzc3EAfgAEIAAAKnNx" +
						"AH4AB3BxAH4ADXQABDEwLTF4AA==";
	
		String entry3 = "rO0ABXNyABdjb20uYm1jLmFyc3lzLmFwaS5FbnRyee4hqtwRYYFNAgAAeHIAF2phdmEudXRpbC5MaW5r" +
						"ZWRIYXNoTWFwNMBOXBBswPsCAAFaAAthY2Nlc3NPcmRlcnhyABFqYXZhLnV0aWwuSGFzaE1hcAUH" +
						"2sHDFmDRAwACRgAKbG9hZEZhY3RvckkACXRocmVzaG9sZHhwP0AAAAAAAAx3CAAAABAAAAAIc3IA" +
						"EWphdmEubGFuZy5JbnRlZ2VyEuKgpPeBhzgCAAFJAAV2YWx1ZXhyABBqYXZhLmxhbmcuTnVtYmVy" +
						"hqyVHQuU4IsCAAB4cAAAAAFzcgAXY29tLmJtYy5hcnN5cy5hcGkuVmFsdWVxejcQAlMqUwIAA0wA" +
						"Bl9hbGlhc3QAEkxqYXZhL2xhbmcvU3RyaW5nO0wACV9kYXRhVHlwZXQAHExjb20vYm1jL2Fyc3lz" +
						"L2FwaS9EYXRhVHlwZTtMAAZfdmFsdWV0ABJMamF2YS9sYW5nL09iamVjdDt4cHBzcgAaY29tLmJt" +
						"Yy5hcnN5cy5hcGkuRGF0YVR5cGX8LxVQnMULYgIAAUkABm1fdHlwZXhwAAAABHQADzQ1MTAwMDAw" +
						"MDAwMDAwMXNxAH4ABCAAAAFzcQB+AAdwcQB+AA10AANNQzNzcQB+AAQgAAACc3EAfgAHcHEAfgAN" +
						"dAACMTBzcQB+AAQgAAAoc3EAfgAHcHEAfgANdAAmR3Jvc3NyYXVtLVBhcGllcmJlaMODwqRsdGVy" +
						"IDE1MDAgQmxhdHRzcQB+AAQgAAApc3EAfgAHcHEAfgANdAAJQUZTRDQwMDAzc3EAfgAEIAAAKnNx" +
						"AH4AB3BxAH4ADXQABDEwLTFzcQB+AAQgAAADc3EAfgAHcHNxAH4ADAAAAABwc3EAfgAEIAAAK3Nx" +
						"AH4AB3BxAH4AIHB4AA==";
		
		// The first argument is null; if deserializeEntryObject returned null, calling toString
		// would throw NullPointerException, and the entries after it would not be logged.
		Functions.logMessage(null, 2, Functions.deserializeEntryObject(null, entry1).toString());
		
		// Runs only if the first entry was decoded and logged without an exception, since the
		// calls are sequential and nothing catches a failure.
		Functions.logMessage(null, 2, Functions.deserializeEntryObject(null, entry2).toString());
		
		Functions.logMessage(null, 2, Functions.deserializeEntryObject(null, entry3).toString());
		
		System.out.println("Grossraum-Papierbeh\u00e4lter 1500 Blatt");
		
	}
	
}
