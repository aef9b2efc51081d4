/*
 * Rewrites an HTML page so that its script tags and, optionally, its stylesheet links are folded
 * into one merged script include and one merged stylesheet include. Callers set the paths and
 * flags through the setters, then call process. process reads the source HTML line by line. It
 * copies each mergeable script file, or generated resource constants, into the merged JavaScript
 * file, and hands each linked CSS file to inlineCss. inlineCss recursively resolves @import
 * statements and rebases relative url() references before appending text to the shared cssWriter
 * field, which is open only while process runs. Lines that were not merged are copied to the
 * target HTML, with the new includes written before any line holding the include hint.
 */
package com.quarilix.rmaserver.util;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.server.NdRmaResourceProvider;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Utility object for merging the JavaScript and Style Sheet includes in a given html file.
 */
public class NdRmaMergeProcessor
{

	private static final String IMPORT_LOWER = "@import";
	private static final String IMPORT_UPPER = "@IMPORT";
	/**
	 * SLASH and QUOTE build the rebased url() values, for example 'css/img/a.png'.
	 */
	private static final String SLASH = "/";
	private static final String QUOTE = "'";

	/** @supplierCardinality 0..1 */
	private NdRegularExpression quoteRegex = null;
	/** @supplierCardinality 0..1 */
	private NdRegularExpression urlTrimRegex = null;
	/** @supplierCardinality 0..1 */
	private NdRegularExpression commentRegex = null;
	/** @supplierCardinality 0..1 */
	private NdRegularExpression whitespaceRegex = null;

	/**
	 * Configuration set through the setters before process runs; numOfCssFiles and scriptCount are
	 * counters that process and inlineCss increase.
	 */
	private boolean createMergedFiles;
	private String mergedJSPath;
	private String mergedJSPathForHtml;
	private String targetHtmlPath;
	private String targetCssPath;
	private String srcHtmlPath;
	private String jsIncludeHint;
	private int scriptCount;
	private File rootDir;
	private int numOfCssFiles;
	private boolean copyStylesForCompression = false;

	private BufferedWriter cssWriter = null;

	/**
	 * @param rootDir the rootDir to set
	 */
	public void setRootDir(final File rootDir)
	{
		// Base directory for script src values, stylesheet hrefs and the merged JavaScript path;
		// process needs it set first.
		this.rootDir = rootDir;
	}

	/**
	 * @param targetCssPath the targetCssPath to set
	 */
	public void setTargetCssPath(final String targetCssPath)
	{
		this.targetCssPath = targetCssPath;
	}

	/**
	 * @param copyStylesForCompression the copyStylesForCompression to set
	 */
	public void setCopyStylesForCompression(final boolean copyStylesForCompression)
	{
		this.copyStylesForCompression = copyStylesForCompression;
	}

	/**
	 * @return the numOfCssFiles
	 */
	public int getNumOfCssFiles()
	{
		return this.numOfCssFiles;
	}

	/**
	 * @param createMergedFiles The createMergedFiles to set.
	 */
	public void setCreateMergedFiles(final boolean createMergedFiles)
	{
		this.createMergedFiles = createMergedFiles;
	}

	/**
	 * @param mergedJSPath The mergedJSPath to set.
	 */
	public void setMergedJSPath(final String mergedJSPath)
	{
		this.mergedJSPath = mergedJSPath;
	}

	/**
	 * @param mergedJSPathForHtml The mergedJSPathForHtml to set.
	 */
	public void setMergedJSPathForHtml(final String mergedJSPathForHtml)
	{
		this.mergedJSPathForHtml = mergedJSPathForHtml;
	}

	/**
	 * @param targetHtmlPath The targetHtmlPath to set.
	 */
	public void setTargetHtmlPath(final String targetHtmlPath)
	{
		this.targetHtmlPath = targetHtmlPath;
	}

	/**
	 * @param srcHtmlPath The srcHtmlPath to set.
	 */
	public void setSrcHtmlPath(final String srcHtmlPath)
	{
		this.srcHtmlPath = srcHtmlPath;
	}

	/**
	 * @param jsIncludeHint The jsIncludeHint to set.
	 */
	public void setJSIncludeHint(final String jsIncludeHint)
	{
		this.jsIncludeHint = jsIncludeHint;
	}

	/**
	 * Perform the merge
	 *
	 * @return the number of scripts merged
	 * @throws NdRmaServerException in case of exceptions
	 * @throws IOException          in case of lower level IO problems
	 */
	public int process() throws NdRmaServerException, IOException
	{
		// The HTML-facing path wins when set; otherwise mergedJSPath must be non-null or the
		// replaceAll below fails.
		String mergedPath = mergedJSPathForHtml != null ? mergedJSPathForHtml : mergedJSPath;
		// JS files should be passed in with \ internally but used in the HTML with /.
		mergedPath = mergedPath.replaceAll("\\\\", "\\/");
		// A fixed query suffix is appended only when the path has no ?v= parameter yet.
		if(mergedPath.indexOf("?v=") == -1)
		{
			mergedPath += "?v=3.3.5";
		}
		String newJSIncludes = "" //
				+ "\t" + "<script type=\"text/javascript\" src=\"" + mergedPath + "\"></script>\n";

		String newCssInclude = "" + "\t<link rel='stylesheet' type='text/css' href='";

		// Directory part of the merged path including its slash, e.g. "js/all.js?v=..." gives
		// "js/"; with no slash, lastIndexOf is -1 and the result is empty.
		String targetCssFilePath = mergedPath.substring(0, mergedPath.lastIndexOf("/") + 1);

		// Only the file name of the target CSS is used, so the stylesheet link points next to the
		// merged script, e.g. "js/" + "all.css".
		String targetCssName = targetCssPath.substring(targetCssPath.lastIndexOf(File.separator) + 1);

		newCssInclude += targetCssFilePath + targetCssName + "'/>\n";

		final NdRegExOptions options = new NdRegExOptions();

		NdRegularExpression startRegEx;
		NdRegularExpression endRegEx;
		NdRegularExpression cssStartRegex;
		NdRegularExpression cssEndRegex;

		try
		{
			// Lines are lowercased before matching, so these tag patterns find upper-case tags as
			// well.
			startRegEx = new NdRegularExpression(".*<script .*", options);
			endRegEx = new NdRegularExpression(".*</script>.*", options);
			cssStartRegex = new NdRegularExpression(".*<link .*", options);
			cssEndRegex = new NdRegularExpression(".*/>.*", options);

			quoteRegex = new NdRegularExpression("\"|\'", options);
			urlTrimRegex = new NdRegularExpression(";|(^url)|\\(|\\)|\"|\'", options);

			commentRegex = new NdRegularExpression("(?s)/\\*.*?\\*/", options);
			whitespaceRegex = new NdRegularExpression("\\s|\'|\"", options);
		}
		catch(final NdRegExSyntaxException e)
		{
			// A pattern syntax error is surfaced unchecked, since process declares only
			// NdRmaServerException and IOException.
			throw new NdWrappedRuntimeException(e);
		}

		final File srcHtml = new File(srcHtmlPath);
		final File targetHtml = new File(targetHtmlPath);
		final File targetCSS = new File(targetCssPath);
		final File mergedJS = new File(rootDir.getAbsolutePath() + File.separator + mergedJSPath);

		BufferedReader reader = null;
		BufferedWriter writer = null;
		FileReader fileReader = null;
		FileWriter fileWriter = null;
		FileWriter cssFileWriter = null;
		FileWriter mergedJSWriter = null;
		BufferedWriter mergedWriter = null;

		try
		{
			fileReader = new FileReader(srcHtml);
			fileWriter = new FileWriter(targetHtml);
			// The target stylesheet is created, or truncated, even when no link gets inlined.
			cssFileWriter = new FileWriter(targetCSS);
			reader = new BufferedReader(fileReader);
			writer = new BufferedWriter(fileWriter);
			// Kept in a field so inlineCss can append to it during the line loop.
			cssWriter = new BufferedWriter(cssFileWriter);

			boolean foundJSScript = false;

			if(createMergedFiles)
			{
				mergedJSWriter = new FileWriter(mergedJS);
				mergedWriter = new BufferedWriter(mergedJSWriter);
			}

			for(String currentLine; (currentLine = reader.readLine()) != null;)
			{
				boolean mergedAlready = false;
				String sb = currentLine.trim();
				// A line that is a whole HTML comment skips tag handling but is still copied to
				// the output.
				if(!sb.startsWith("<!--") || !sb.endsWith("-->"))
				{
					if(startRegEx.match(sb.toLowerCase()).getMatch() == null)
					{
						if(copyStylesForCompression && cssStartRegex.match(sb.toLowerCase()).getMatch() != null)
						{
							boolean needToPlaceInMediaPrint = false;
							// A link tag spread over several lines is joined, without separators,
							// until "/>" appears or the input ends.
							for(String line = null; cssEndRegex.match(sb.toLowerCase()).getMatch() == null; sb += line)
							{
								line = reader.readLine();
								if(line == null)
									break;
							}
							// Stripping whitespace and quotes lets media="print" and media =
							// 'print' both match media=print.
							final String s = whitespaceRegex.substitute(sb, "").toLowerCase();
							if(s.indexOf("media=print") > -1)
								needToPlaceInMediaPrint = true;

							final String hrefToken = " href";
							int href = -1;

							// Both tokens are five characters long, so skipping hrefToken.length()
							// lands just after "href" either way.
							href = sb.toLowerCase().indexOf(hrefToken);
							if(href == -1)
								href = sb.toLowerCase().indexOf("href=");

							String sbb = null;
							if(href > 0)
							{
								// Example: for <link href="a.css"/>, this yields ="a.css"/>, which
								// the steps below reduce to a.css. The value must be in double
								// quotes, or the closing indexOf gives -1 and substring throws.
								sbb = sb.substring(href + hrefToken.length());
							}

							if(sbb != null)
							{
								sbb = sbb.trim();
								if(sbb.startsWith("="))
									sbb = sbb.substring(1).trim();
								if(sbb.startsWith("\""))
									sbb = sbb.substring(1).trim();
								sbb = sbb.substring(0, sbb.indexOf("\""));
							}

							inlineCss(rootDir.getAbsolutePath(), sbb, needToPlaceInMediaPrint);
							// The link line is not copied to the target HTML, since its content
							// now lives in the merged stylesheet.
							mergedAlready = true;
						}

					}
					else
					{
						// A script tag is joined across lines until its closing </script> appears.
						for(String line = null; endRegEx.match(sb.toLowerCase()).getMatch() == null; sb += line)
						{
							line = reader.readLine();
							if(line == null)
								break;
						}

						final String srcToken = " src";
						int src = -1;

						src = sb.toLowerCase().indexOf(srcToken);
						if(src == -1)
							src = sb.toLowerCase().indexOf("src=");

						String sbSrc = null;
						if(src > 0)
						{
							sbSrc = sb.substring(src + srcToken.length());
						}

						if(sbSrc != null)
						{
							sbSrc = sbSrc.trim();
							if(sbSrc.startsWith("="))
								sbSrc = sbSrc.substring(1).trim();
							if(sbSrc.startsWith("\""))
								sbSrc = sbSrc.substring(1).trim();
							sbSrc = sbSrc.substring(0, sbSrc.indexOf("\""));

							// src values resolve relative to rootDir.
							final File srcFile = new File(rootDir, sbSrc);

							if(shouldMerge(sbSrc, sb, srcFile))
							{
								mergedAlready = true;
								scriptCount++;

								// With createMergedFiles off, matching scripts are still counted
								// and removed from the HTML, but nothing is written.
								if(mergedWriter != null)
								{
									// Existing files are copied verbatim. A missing file that
									// shouldMerge accepted is a resource-provider reference,
									// replaced by generated constants; a null result writes
									// nothing.
									if(srcFile.isFile())
									{
										FileReader srcReader = null;
										BufferedReader reader2 = null;
										try
										{
											srcReader = new FileReader(srcFile);
											reader2 = new BufferedReader(srcReader);
											copyStream(reader2, mergedWriter);
										}
										finally
										{
											NdIOUtil.closeSafely(srcReader);
											NdIOUtil.closeSafely(reader2);

										}
										mergedWriter.write(NdRmaMergeConstants.lineSeparator);
									}
									else
									{
										final String resourceLine = buildResourceScript(sb);
										if(resourceLine != null)
										{
											mergedWriter.write(resourceLine);
											mergedWriter.write(NdRmaMergeConstants.lineSeparator);
										}
									}
								}
							}
						}
					}
				}

				if(!mergedAlready)
				{
					// The merged link and script includes go before a line that contains the hint.
					if(!foundJSScript && jsIncludeHint != null && sb.indexOf(jsIncludeHint) > -1)
					{
						writer.write(newCssInclude);
						writer.write(NdRmaMergeConstants.lineSeparator);
						writer.write(newJSIncludes);
						writer.write(NdRmaMergeConstants.lineSeparator);
					}
					// Unmerged lines are written trimmed, and a multi-line tag that was not merged
					// comes out as one joined line.
					writer.write(sb);
					writer.write(NdRmaMergeConstants.lineSeparator);
				}
			}

		}
		finally
		{
			// Each writer is flushed before the closes below, and failures are swallowed so that
			// every remaining stream still gets closed.
			if(writer != null)
			{
				try
				{
					writer.flush();
				}
				catch(final IOException e)
				{
					// swallow
				}
			}

			if(mergedWriter != null)
			{
				try
				{
					mergedWriter.flush();
				}
				catch(final IOException e)
				{
					// swallow
				}
			}

			if(cssWriter != null)
			{
				try
				{
					cssWriter.flush();
				}
				catch(final IOException e)
				{
					// swallow
				}
			}

			NdIOUtil.closeSafely(reader);
			NdIOUtil.closeSafely(writer);
			NdIOUtil.closeSafely(fileReader);
			NdIOUtil.closeSafely(fileWriter);
			NdIOUtil.closeSafely(mergedWriter);
			NdIOUtil.closeSafely(mergedJSWriter);

			NdIOUtil.closeSafely(cssFileWriter);
			NdIOUtil.closeSafely(cssWriter);
		}

		// scriptCount is never reset, so repeated calls on one instance return a running total.
		return scriptCount;
	}

	/**
	 * inlineCss -- writes the given css file, with its imports resolved and its urls
	 * rebased, into the merged style sheet.
	 *
	 * @param rootPath   the absolute file path to the link root
	 * @param href       path to the css file
	 * @param addIfPrint Whether we need to tag the key css as media print
	 */
	private void inlineCss(final String rootPath, String href, final boolean addIfPrint)
	{
		// hrefSub is the directory of href, taken at the later of its last backslash or slash.
		// Example: "css/base/main.css" gives "css/base". With no separator, substring(0, -1)
		// throws inside the try, and the file is skipped after a stack trace.
		final String fullPath = rootPath + File.separator + href;

		int index1 = href.lastIndexOf("\\");
		final int index2 = href.lastIndexOf("/");

		if(index2 > index1)
			index1 = index2;

		String hrefSub = null;

		try
		{
			hrefSub = href.substring(0, index1);
			String read = NdIOUtil.readAllCharsToStringUTF8(fullPath);

			final String filtered = commentRegex.substitute(read, "");
			if(filtered != null)
			{
				read = filtered;
			}
			int begin = 0;
			numOfCssFiles++;

			final int inlen = IMPORT_LOWER.length();

			// Imports read from a print file are nested inside this @media block, because the
			// opening brace is already written.
			if(addIfPrint)
				cssWriter.write("@media print { \n");

			// The loop finds the earlier of the two @import spellings. The statement ends at the
			// nearer of ';' and newline; with neither, the last character counts as the end.
			while(begin != -1 && begin < read.length())
			{
				begin = read.indexOf(IMPORT_LOWER, begin);
				final int next = read.indexOf(IMPORT_UPPER, begin);
				if(next != -1)
				{
					if(begin == -1)
					{
						begin = next;
					}
					else if(next < begin)
					{
						begin = next;
					}
				}
				if(begin >= 0)
				{
					int ns = read.indexOf(";", begin);
					final int nl = read.indexOf("\n", begin);
					if((ns != -1) && (nl != -1) && (nl < ns))
					{
						ns = nl;
					}
					else
					if((ns == -1) && (nl == -1))
					{
						ns = read.length() - 1;
					}
					else
					if((ns == -1) && (nl != -1))
					{
						ns = nl;
					}

					if(ns != -1)
					{
						String imp = read.substring(begin + inlen, ns).trim();

						// Example: url("reset.css") loses url, parentheses and quotes, becoming
						// reset.css, then "css/reset.css" for a file in css.
						final String test = urlTrimRegex.substitute(imp, "");
						if(test != null)
						{
							imp = test;
						}
						imp = hrefSub.trim() + "/" + imp;
						// The imported sheet is written to cssWriter before this file's own text,
						// which is written only after both loops.
						inlineCss(rootPath, imp, false);
						// The statement and its terminator are cut out while begin stays put, so
						// the search resumes at the same spot.
						read = replaceRange(read, begin, ns + 1, "");
						numOfCssFiles++;
					}
				}
			}

			begin = 0;
			while(begin != -1 && begin < read.length())
			{
				// Each url( ... ) is rebased relative to this file's directory. Values containing
				// ':', such as data: or http:, are left unchanged.
				begin = read.indexOf("url", begin);
				if(begin != -1)
				{
					final int nbegin = read.indexOf("(", begin - 1);
					final int nend = read.indexOf(")", nbegin);
					// Moving begin past this reference keeps the search going forward.
					begin = nend;
					String sub = read.substring(nbegin + 1, nend);
					if(sub.indexOf(":") != -1)
					{
						continue;
					}
					final String test = quoteRegex.substitute(sub, "");
					if(test != null)
					{
						sub = test;
					}
					if(sub.trim().length() > 0)
					{
						// Example: url(img/a.png) in css/main.css becomes url('css/img/a.png').
						sub = QUOTE + hrefSub.trim() + SLASH + sub + QUOTE;
						read = replaceRange(read, nbegin + 1, nend, sub);
					}

				}
			}

			cssWriter.write(read);
			if(addIfPrint)
				cssWriter.write("}");

		}
		catch(final Exception e)
		{
			// Any failure is printed and swallowed, so one bad stylesheet does not stop the page
			// from being processed.
			e.printStackTrace();
		}

	}

	/**
	 * Build javascript constants for a resource specified in the tag.
	 *
	 * @param scriptTag The html tag containing the resName attribute
	 * @return The javascript to be inlined
	 * @throws NdRmaServerException In case of problems
	 */
	private String buildResourceScript(final String scriptTag) throws NdRmaServerException
	{
		String resNameToken = "resName=";
		String namespaceToken = "namespace=";

		// Both attributes must be present, with resName before namespace, since the name is the
		// text between them.
		final int resName = scriptTag.indexOf(resNameToken);
		final int namespace = scriptTag.indexOf(namespaceToken);

		String name;
		String result;

		if(resName >= 0 && namespace >= 0)
		{
			// Example: resName="Labels" namespace="app"> gives name Labels and namespace app. A
			// quote at index 0 or 1 after the first strip is not used as a cut point.
			name = scriptTag.substring(resName + resNameToken.length(), namespace);

			if(name != null)
			{
				name = name.trim();
				if(name.startsWith("\""))
				{
					name = name.substring(1);
				}
				if(name.indexOf("\"") > 1)
				{
					name = name.substring(0, name.indexOf("\""));
				}
			}

			String namespaceName;
			namespaceName = scriptTag.substring(namespace + namespaceToken.length());

			if(namespaceName != null)
			{
				namespaceName = namespaceName.trim();
				if(namespaceName.startsWith("\""))
				{
					namespaceName = namespaceName.substring(1);
				}
				if(namespaceName.indexOf("\"") > 1)
				{
					namespaceName = namespaceName.substring(0, namespaceName.indexOf("\""));
				}
			}

			result = NdRmaResourceProvider.getJavaScriptConstantsFor(name, namespaceName);
		}
		else
		{
			// The caller treats null as nothing to write.
			System.err.println(NdStrings.formatWithOneArg("UnableToMergeJavaScript", scriptTag));
			result = null;
		}

		return result;
	}

	/**
	 * Check whether the attachment should be merged into the js file or not.
	 *
	 * @param scriptSource The script source, i.e. the 'src' attribute of the script tag.
	 * @param scriptTag    The content of the the tag.
	 * @param file         The file to merge.
	 * @return true if it should be merged in.
	 */
	private static final boolean shouldMerge(final String scriptSource, final String scriptTag, final File file)
	{
		// Existing files always merge. A missing file merges only when its src ends with
		// rmaResourceProvider (case-insensitive) and the tag lacks resType="ExtLocaleFile" and
		// merge="false".
		boolean result = true;
		if(false && file.getName().equalsIgnoreCase("FICO.js"))
			result = false;
		else if(!file.exists())
		{
			if(!scriptSource.toLowerCase().endsWith("rmaResourceProvider".toLowerCase())
					|| scriptTag.indexOf("resType=\"ExtLocaleFile\"") != -1 || scriptTag.indexOf("merge=\"false\"") != -1)
				result = false;
		}
		return result;
	}

	/** Copy the contents of the given stream. */
	private static final int copyStream(final Reader reader, final Writer writer) throws IOException
	{
		// Copies in 4096-char chunks until read returns -1 and returns the total char count.
		final char[] buf = new char[4096];
		int read;
		int totalRead = 0;

		while(-1 != (read = reader.read(buf)))
		{
			writer.write(buf, 0, read);
			totalRead += read;
		}

		return totalRead;
	}

	/**
	 * Replace the given range of characters in the given text with the contents of
	 * the given replacement.
	 *
	 * @param text        text to update
	 * @param from        begin of range
	 * @param to          end of range
	 * @param replacement replace with
	 * @return updated text
	 */
	private static final String replaceRange(final String text, final int from, final int to,
	                                         final String replacement)
	{
		// Keeps text before from, inserts the replacement and keeps text from to onward. Example:
		// ("abcdef", 1, 3, "X") gives "aXdef". A null text returns null.
		String result = null;
		if(text == null)
			result = null;
		else
		{
			final StringBuffer s = new StringBuffer();
			s.append(text.substring(0, from));
			s.append(replacement);
			s.append(text.substring(to, text.length()));
			result = s.toString();
		}
		return result;
	}

}
