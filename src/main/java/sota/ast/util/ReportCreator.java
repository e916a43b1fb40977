/*
 * Builds an HTML coverage report for the project held by an ASTManager and writes it to a file.
 * createReport first copies its options into static fields, then picks the output path and writes
 * the report in this order: header, project summary, optional test list, optional class table,
 * optional per-class detail tables, end. The private builders read those static fields, so their
 * output only matches the request once createReport has set them. Percentage cells are colored
 * from the preference store when an Application instance exists, and from fixed thresholds
 * otherwise. All state is static and shared between calls.
 */
package sota.ast.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;

import sota.Logger;
import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.FileNode;

public class ReportCreator {
	static ASTManager ast;
	/**
	 * Holds the HTML chunk currently being built; createReport and createClassTable both assign it
	 * before it is written out.
	 */
	static String s;	
	static int fontSize;
	static boolean useAllTests;
	static boolean overwriteReport;
	static boolean useColors;
	static boolean showTests;
	static boolean showFunctions;
	static boolean showClasses;
	static boolean showInnerClasses;
	
	/**
	 * Returns true once every section has been written and the file closed. Returns false if any
	 * IOException occurs while opening or writing, after logging "FAILED".
	 */
	public static boolean createReport(ASTManager _ast, 
															 String fileName,
															 int _fontSize,
															 boolean _useAllTests,
															 boolean _overwriteReport,
															 boolean _useColors,
															 boolean _showTests,
															 boolean _showFunctions,
															 boolean _showClasses,
															 boolean _showInnerClasses
															 )
	{	
		ast = _ast;
		useAllTests = _useAllTests;
		overwriteReport = _overwriteReport;
		fontSize = _fontSize;
		useColors = _useColors;
		showTests = _showTests;
		showFunctions = _showFunctions;
		showClasses = _showClasses;
		showInnerClasses = _showInnerClasses;
		
		// Fallback folder for the report when no file name is given.
		String path = ast.getConfiguration().projectDir + File.separator;
		BufferedWriter out = null;
		try {
			String reportFile;
			if(fileName != null)
			{
				// Splits at the last backslash, so "C:\out\r.html" gives path "C:\out\" and file
				// "r.html". A name with no backslash gives index -1+1=0, so path becomes "" and
				// the whole name is the file, which replaces the project-folder fallback.
				reportFile = fileName.substring(fileName.lastIndexOf("\\") + 1);
				path = fileName.substring(0, fileName.lastIndexOf("\\") + 1);
			}
			else
			{							
				if(overwriteReport){
					reportFile = "report.html";
				}else{					
					// Without overwrite, reports are named by day; if report_<day>.html and
					// report_<day>_1.html exist, the loop below stops at i=2 and yields
					// report_<day>_2.html.
					Date dt = new Date();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					reportFile = "report_" + df.format(dt);
					if(new File(path + reportFile + ".html").exists()){
						// find the first free numbered suffix for today's report
						int i;
						// The loop has an empty body: it only advances i until the numbered name
						// is unused.
						for(i = 1;  new File(path + reportFile + "_" + i + ".html").exists(); i++);
						reportFile +=  "_" + i + ".html";
					}else{					
						reportFile +=  ".html";
					}
				}					
			}
			Logger.log("\t Writing Report to " + path + reportFile + " ... ");
			// Written in the charset that the page's header declares.
			out = new BufferedWriter(
														 						new OutputStreamWriter(
														 								new FileOutputStream(path + reportFile), "windows-1252"));
			// Each builder returns a complete fragment that is written at once, so the section
			// order here is the order in the page.
			s = createHeader();
			out.write(s, 0, s.length());
			s = createProjectTable();
			out.write(s, 0, s.length());
			if(showTests)
			{
				s = createTestLogTable();
				out.write(s, 0, s.length());
			}
			if(showClasses)
			{	
				s = createClassTable();
				out.write(s, 0, s.length());
			}
			if(showFunctions)
			{
				s = "<BR><H2> Detailed Coverage </H2>";
				out.write(s, 0, s.length());
				for(FileNode f2:ast.getFileNodes())
					for(ASTClassNode c:f2.getClassNodes())
					{
						// Applies the same filter as createClassTable, so the class rows and these
						// detail tables cover the same classes. Links in the class table reach an
						// anchor only when this section is written.
						if(!c.isTopLevel() && !showInnerClasses)
							continue;
						// Each class gets its own table: an anchored header row, the class totals,
						// then one row per function.
						s = createTable(c.getIDString());
						s += createTargetClassLine(c);
						for(ASTFunctionNode fn:c.getFunctionNodes())
							s += createFunctionLine(fn);
						s += createTableEnd();
						out.write(s, 0, s.length());
					}
			}	
			s = createEnd();
			out.write(s, 0, s.length());
			
			// The finally block closes the writer again; closing an already closed BufferedWriter
			// has no effect, and the finally block also covers the failure path.
			out.close();
			Logger.log("OK\n");
			return true;
		} 
		catch (IOException e) {Logger.log("FAILED\n");}
		finally {
			if (out != null) try { out.close(); } catch (IOException e) { }
		}
		
		return false;
	}
	
	/**
	 * fontSize sets paragraphs directly and headings two points larger, e.g. 10 gives P 10pt and
	 * H1/H2 12pt. The title H1 sets its own 12pt inline, so it ignores fontSize. The CSS classes
	 * tl/l/bl and tr/r/br give top, middle and bottom cells their borders.
	 */
	private static String createHeader(){
		return "<HTML><HEAD><META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html; charset=windows-1252\">\n"+
					 "<TITLE>SOTA Coverage Report</TITLE>\n"+
					 "<STYLE TYPE=\"text/css\">\n"+
					 " TABLE.i {border-color:black; border-style:none;  border-width:0px 0px 0px 0px; width:100%; padding=\"10\"; empty-cells:show; border-collapse:collapse;}\n"+
					 " TABLE.k {border-color:black; border-style:solid; border-width:1px 1px 1px 1px; width:100%; padding=\"10\"; empty-cells:show; border-collapse:collapse;}\n"+
					 " TD.tl   {border-color:black; border-style:solid; border-width:1px 1px 0px 1px; text-align:left;}\n"+
					 " TD.l    {border-color:black; border-style:solid; border-width:0px 1px 0px 1px; text-align:left;}\n"+
					 " TD.bl   {border-color:black; border-style:solid; border-width:0px 1px 1px 1px; text-align:left;}\n"+
					 " TD.tr   {border-color:black; border-style:solid; border-width:1px 1px 0px 0px; text-align:right;}\n"+
					 " TD.r    {border-color:black; border-style:solid; border-width:0px 1px 0px 0px; text-align:right;}\n"+
					 " TD.br   {border-color:black; border-style:solid; border-width:0px 1px 1px 0px; text-align:right;}\n"+
 					 " TD.c    {border-color:black; border-style:solid; border-width:1px 1px 1px 1px; text-align:center;}\n"+
					 " TD.fl   {border-color:black; border-style:solid; border-width:1px 1px 1px 1px; text-align:left;}\n"+
					 " P,H1,H2,H3,TH {font-family:verdana,arial,sans-serif;}\n"+
					 " P {font-size:" + fontSize + "pt;}\n"+
					 " H1 {font-size:" + (fontSize+2) + "pt; font-weight:bold; }\n "+ 
					 " H2 {font-size:" + (fontSize+2) + "pt;}\n"+
					 "</STYLE></HEAD>\n"+
					 "<BODY LANG=\"de-DE\">\n"+
					 "<TABLE style=\"width:100%; border-color:#000000; padding:0; border-spacing:0px;border-top-width:2px;  border-bottom-width:2px; border-top-style:solid; border-bottom-style:solid;\">\n"+
					 "<TR><TD style=\"width:100%; color:black; background-color:"+rgb2hex(210,210,255)+";\">\n"+
					 "<H1 style=\"margin-left: 0.5cm; font-size: 12pt\" >SOTA Coverage Report</H1></TD></TR></TABLE>\n";
	}
	
	/**
	 * Closes the P and BODY/HTML elements that createHeader opened.
	 */
	private static String createEnd(){
		return "<P>\n<BR>\n<BR>\n</P>\n</BODY>\n\t</HTML>\n";
	}
	
	private static String createTableEnd(){		
		return "</TABLE>\n\n";
	}
	
	/**
	 * Lists either every test log or only the selected ones. Each test takes two rows: a shaded
	 * row with its name and description, then a row with its scheme name and that scheme's
	 * description.
	 */
	private static String createTestLogTable()
	{
		boolean firstLine = true; 
		String iSd = "";
		Collection<TestLog> l;
		
		if(useAllTests)
			l = ast.getConfiguration().getListOfTestLogs();
		else
			l = ast.getConfiguration().listOfSelectedTestLogs;
			
		String s = "<BR>\n\n<H2>Tests</H2>\n"+
					     "<TABLE class=\"i\" cellpadding=4 cellspacing=0>\n"+
					     "<COLGROUP>\n"+
					     "\t<COL WIDTH=\"20%\">\n"+
					     "\t<COL WIDTH=\"80%\">\n"+
					     "</COLGROUP>\n";
		
		for(TestLog t:l)
		{		
			iSd = "";
			
			// The first scheme with the same name supplies the description; if none matches, iSd
			// stays empty for this test.
			for(IScheme is:ast.getConfiguration().getListOfISchemes())
				if(is.getName().equals(t.getISchemeName()))
				{
					iSd = is.getDescription();
					break;
				}
			
			// Only the first test's upper row uses class "tl", which adds a top border; later
			// tests use "l" and continue the same box.
			s += "<TR>\n"+
					 "\t<TD class = \""+(firstLine?"tl":"l")+
					      "\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\">"+
					      "<P>"+t.getName()+"</P></TD>\n"+
					 "\t<TD class = \""+(firstLine?"tl":"l")+
					      "\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\">"+
					      "<P>"+t.getDescription()+"</P></TD>\n"+	
					 "<TR>\n"+
					 "\t<TD class = \"bl\"><P>"+t.getISchemeName()+"</P></TD>\n"+
					 "\t<TD class = \"bl\"><P>"+iSd+"</P></TD>\n";			     
			
			firstLine = false;
		}
		
		return s + "</TR>\n</TABLE>\n";		   
	}
	
	/**
	 * Puts the project metrics in two column pairs split by a narrow spacer column: coverage
	 * percentages on the left and counts on the right. Every other row is shaded. The timestamp is
	 * taken when the report is built.
	 */
	private static String createProjectTable(){
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Metrics m = ast.getProjectMetrics();
		return "<BR>\n\n<H2>Project: "+ast.getConfiguration().getName()+"</H2>\n"+
				   "<P>created: "+df.format(dt)+"</P>\n"+
				   "<TABLE class=\"i\" cellpadding=4 cellspacing=0>\n"+
				   "<COLGROUP>\n"+
			  		"\t<COL WIDTH=\"20%\">\n"+
			  		"\t<COL WIDTH=\"8%\">\n"+
			  		"\t<COL WIDTH=\"3%\">\n"+
			  		"\t<COL WIDTH=\"20%\">\n"+
			  		"\t<COL WIDTH=\"8%\">\n"+
			  		"</COLGROUP>\n"+
					 "<TR>\n"+
					 "\t<TD class = \"tl\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\">"+
				          "<P>Function Entry-Exit Coverage (FEEC)</P></TD>\n"+
					 "\t<TD class = \"tr\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\">"+
						      "<P>"+float2string(m.feec)+"</P></TD>\n"+
					 "\t<TD></TD>"+
				 	 "\t<TD class = \"tl\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\">"+
					 	      "<P># Files</P></TD>\n"+	
					 "\t<TD class = \"tr\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\">"+
					 	      "<P>"+m.nrFiles+"</P></TD>\n"+
					 "</TR>\n"+
					 "<TR>\n"+
					 "\t<TD class = \"l\"><P>Statement Coverage (C0)</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+float2string(m.c0)+"</P></TD>\n"+
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\"><P># Classes (TopLevel- + inner Classes)</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+m.nrClasses+" ("+(m.nrClasses-m.nrInnerClasses)+" + "+m.nrInnerClasses+") "+"</P></TD>\n"+
					 "</TR>\n"+
					 "<TR>\n"+
					 "\t<TD class = \"l\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>Decision Coverage (C1)</P></TD>\n"+
					 "\t<TD class = \"r\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>"+float2string(m.c1)+"</P></TD>\n"+
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P># Functions</P></TD>\n"+
					 "\t<TD class = \"r\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>"+m.nrFunctions+"</P></TD>"+
					 "</TR>\n"+
					 "<TR>\n"+
					 "\t<TD class = \"l\"><P>Condition Coverage (C2)</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+float2string(m.c2)+"</P></TD>\n"+
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\"><P># Lines</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+m.nrLines+"</P></TD>"+
					 "</TR>\n"+
					 "<TR>\n"+
					 "\t<TD class = \"l\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>Minimal Multiple Decision Coverage (MMDC)</P></TD>\n"+
					 "\t<TD class = \"r\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>"+float2string(m.mmdc)+"</P></TD>\n"+
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P># Statements</P></TD>\n"+
					 "\t<TD class = \"r\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>"+m.nrStatements+"</P></TD>"+
					 "</TR>\n"+
					 "<TR>"+
					 "\t<TD class = \"l\"><P>Modified Condition Decision Coverage (MCDC)</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+float2string(m.mcdc)+"</P></TD>\n"+
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\"><P># Conditions</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+m.nrConditions+"</P></TD>\n"+
					 "</TR>\n"+
					 "<TR>\n"+
					 "\t<TD class = \"l\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>Multiple Condition Coverage (C3)</P></TD>\n"+
					 "\t<TD class = \"r\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>"+float2string(m.c3)+"</P></TD>\n"+
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P> </P></TD>\n"+
					 "\t<TD class = \"r\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P> </P></TD>"+
					 "</TR>\n"+ 
					 "<TR>\n"+
					 "\t<TD class = \"l\"><P>Modified Boundary-Interior Path Coverage (ModBI)</P></TD>\n"+
					 "\t<TD class = \"r\"><P>"+float2string(m.mbi)+"</P></TD>\n"+ 
					 "\t<TD></TD>"+
					 "\t<TD class = \"l\"><P> </P></TD>\n"+
					 "\t<TD class = \"r\"><P> </P></TD>\n"+ 
					 "</TR>\n"+ 
					 "<TR>\n"+
					 "<TD class = \"bl\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>Boundary-Interior Path Coverage (BI)</P></TD>\n"+					
					 "<TD class = \"br\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P>"+float2string(m.bi)+"</P></TD>\n"+ 
					 "<TD></TD>"+
					 "<TD class = \"bl\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P> </P></TD>\n"+ 
					 "<TD class = \"br\" STYLE=\"background-color:"+rgb2hex(240,240,255)+";\"><P> </P></TD>\n"+ 
					 "</TR>\n"+
					 "</TABLE>\n";
	}
		
	/**
	 * Starts with a project totals row, then one linked row per class in file order. The table
	 * anchor is named "Classes".
	 */
	private static String createClassTable()
	{
		s = "<BR><H2> Coverage of Classes </H2>\n"+createTable("Classes")+
				"<TR VALIGN=TOP>\n"+
				"<TD class=\"fl\" bgcolor = "+rgb2hex(210,210,255)+">"+
				"<P> Project "+ast.getConfiguration().getName()+"</a></P>"+
				createCoverageCells(ast.getProjectMetrics())+
				"</TR>\n";
		
		for(FileNode f:ast.getFileNodes())
			for(ASTClassNode c:f.getClassNodes())
			{	
				if(!c.isTopLevel() && !showInnerClasses)
					continue;
				s+=createClassLine(c);
			}
		
		s+=createTableEnd();
		
		return s;
	}
	
	/**
	 * Opens a ten-column table: a 37% name column plus nine 7% metric columns, which add up to
	 * 100%. The header order FEEC, C0, C1, C2, MMDC, MCDC, C3, ModBI, BI must match the cell order
	 * in createCoverageCells. The anchor name comes from ref through id2anchor, so links built
	 * from the same id reach it.
	 */
	private static String createTable(String ref){
		return "<BR><TABLE class=\"k\" CELLPADDING=4 CELLSPACING=0>\n"+
					 "\t<COLGROUP><COL WIDTH=\"37%\">\n"+
					 "\t<COL WIDTH=\"7%\">\n"+
					 "\t<COL WIDTH=\"7%\">\n"+
					 "\t<COL WIDTH=\"7%\">\n"+
					 "\t<COL WIDTH=\"7%\">\n"+
					 "\t<COL WIDTH=\"7%\">\n"+
					 "\t<COL WIDTH=\"7%\">\n"+
					 "\t<COL WIDTH=\"7%\">" +
					 "<COL WIDTH=\"7%\">"+
					 "<COL WIDTH=\"7%\"></COLGROUP>"+
					 "<TR VALIGN=TOP>"+
					 "<TD class=\"fl\"><P>"+
					 "<a name=\""+id2anchor(ref)+"\">"+
					 "<a href=\"#TOP\"> top </a></a></P>"+
					 "\t</TD>\n"+
					 "\t"+createHeaderCell("FEEC", rgb2hex(210,210,255))+
					 createHeaderCell("C0", rgb2hex(210,210,255))+
					 createHeaderCell("C1", rgb2hex(210,210,255))+
					 createHeaderCell("C2", rgb2hex(210,210,255))+
					 createHeaderCell("MMDC", rgb2hex(210,210,255))+
					 createHeaderCell("MCDC", rgb2hex(210,210,255))+
					 createHeaderCell("C3", rgb2hex(210,210,255))+
					 createHeaderCell("ModBI", rgb2hex(210,210,255))+
					 createHeaderCell("BI", rgb2hex(210,210,255))+
					 "</TR>";
	}
	
	/**
	 * Links to the class's detail table through the anchor that createTable builds from the same
	 * ID string.
	 */
	private static String createClassLine(ASTClassNode c)
	{		
		String s=
			"<TR VALIGN=TOP>\n"+
			"<TD class=\"fl\" bgcolor = "+rgb2hex(240,240,255)+">"+
			"<P><a href=\"#"+id2anchor(c.getIDString())+"\">"+
			" Class "+c.getFullyQualifiedName(true, false)+"</a></P>"+
			createCoverageCells(c.getMetrics())+
			"</TR>\n";

		return s;
	}
	
	/**
	 * Builds the same cells as createClassLine but without top alignment; it is used as the first
	 * body row of each class's detail table.
	 */
	private static String createTargetClassLine(ASTClassNode c)
	{		
		String s="<TR>\n"+
						 "<TD class=\"fl\" bgcolor = "+rgb2hex(240,240,255)+">"+
						 "<P> <a href=\"#"+id2anchor(c.getIDString())+"\">"+
						 " Class "+c.getFullyQualifiedName(true, false)+"</a></P>"+
						 createCoverageCells(c.getMetrics())+
						 "</TR>\n";
		return s;
	}
	
	/**
	 * Indents the function under its class with a dash and puts a space after each comma in its
	 * name, e.g. "f(int,int)" becomes "f(int, int)".
	 */
	private static String createFunctionLine(ASTFunctionNode c)
	{
		return "<TR VALIGN=TOP>\n"+
			"<TD class=\"fl\"><P>"+
			"   -   "+c.getName().replace(",", ", ")+
			"</P>"+
			createCoverageCells(c.getMetrics())+
			"</TR>\n";
	}
	
	// a metric without any measured element is shown as "---"
	private static String createCoverageCells(Metrics m){
		// Each metric is judged against the count it is measured over: FEEC against functions, C0
		// against statements, C1 against branches, C2 through C3 against atoms, and ModBI and BI
		// against their path counts, which are compared as longs.
		String s = "";
		
		if(m.nrFunctions == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.feec);
		
		if(m.nrStatements == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.c0);
		
		if(m.nrBranches == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.c1);
		
		if(m.nrAtoms == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.c2);
		
		if(m.nrAtoms == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.mmdc);
		
		if(m.nrAtoms == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.mcdc);		
		
		if(m.nrAtoms == 0)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.c3);
		
		if(m.nrModBIPaths == 0L)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.mbi);	
		
		if(m.nrBIPaths == 0L)
			s+=createCell("---");
		else
			s+=createPercentageCell(m.bi);	
		
		return s;									
	}
	
	private static String createHeaderCell(String s, String c){
		return "<TD class = \"c\" bgcolor = "+
					 c+"><P>"+s+
					 "</P>"+
					 "\t</TD>\n\t";
	}
	
	private static String createCell(String s){
		return "<TD class=\"fl\"><P>"+s+
					 "</P>"+
					 "\t</TD>\n\t";
	}
		
	/**
	 * Shows two decimals with no percent sign, e.g. 87.5 gives "87.50", with the cell colored by
	 * value. Formatter uses the default locale, so the decimal separator can differ from ".".
	 */
	private static String createPercentageCell(float f){
		String CELL_START = "<TD class=\"c\" bgcolor = "+float2hexColor(f)+"><P>";
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%3.2f", f);
		String CELL_END = "</P>"+ "\t</TD>\n\t";		
		return CELL_START + sb.toString() + CELL_END; 
	}
	
	/**
	 * With an Application instance, colors come from percentage2Color and the preferences.
	 * Otherwise the first threshold that f reaches wins, e.g. 80 fails 100 and 90 but meets 75; 0
	 * and negative values fall through to the last color.
	 */
	private static String float2hexColor(float f){
		if(Application.hasInstance())
			return color2hex(percentage2Color(f));
				
		if(f >= 100) return "#82ff82";
		if(f >= 90) return "#ffffaa";
		if(f >= 75) return "#ffd2d2";
		if(f >= 50) return "#ffaaaa";
		if(f >= 25) return "#ff8282";
		if(f > 0) return "#ff5a5a"; 
		
		return "#ff3232";
	}
	
	/**
	 * Same formatting as the percentage cells with a percent sign added, e.g. 87.5 gives "87.50%".
	 */
	private static String float2string(float f){
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%3.2f", f);		
		
		return sb.toString()+"%";
	}
	
	/**
	 * Pads each channel to two hex digits, e.g. red 5 becomes "05", so the result is always "#"
	 * plus six digits.
	 */
	private static String color2hex(Color c){
		String s = "#";
		
		String hex = Integer.toHexString(c.getRed());
		if(hex.length() == 1)
			s = s + "0" + hex;
		else 
			s+=hex;
		
		hex = Integer.toHexString(c.getGreen());
		if(hex.length() == 1)
			s = s + "0" + hex;
		else 
			s+=hex;
		
		hex = Integer.toHexString(c.getBlue());
		if(hex.length() == 1)
			s = s + "0" + hex;
		else 
			s+=hex;
		
		return s;
	}
	
	/**
	 * Writes each channel without padding; every call in this class passes values from 210 to 255,
	 * each of which gives two digits, e.g. (210,210,255) gives "#d2d2ff".
	 */
	private static String rgb2hex(int r, int g, int b){
		return "#"+Integer.toHexString(r)+Integer.toHexString(g)+Integer.toHexString(b);
	}
	
	/**
	 * When colors are off, every value maps to white. Otherwise exactly 100 and exactly 0 get
	 * their own colors, and other values are tested against the five integer thresholds from the
	 * preference store in order, first to fifth. The first threshold reached wins, so with
	 * thresholds 90 and 75, a value of 80 gets the second bar color. Values below all five get the
	 * above-bottom color.
	 */
	public static Color percentage2Color(float p){
		if(!useColors)		
			return Application.getColor(ColorManager.WHITE);
		
		if(Application.hasInstance())
		{
			if(p==100)
				return Application.getColorFromPreferenceStore("ReportTopBarColor");
				  
			if(p==0)
				return Application.getColorFromPreferenceStore("ReportBottomBarColor");
				
			if(p>=PlatformUI.getPreferenceStore().getInt("CoverageViewFirstBar"))
				return Application.getColorFromPreferenceStore("ReportFirstBarColor");
			
			if(p>=PlatformUI.getPreferenceStore().getInt("CoverageViewSecondBar"))
				return Application.getColorFromPreferenceStore("ReportSecondBarColor");
				  
			if(p>=PlatformUI.getPreferenceStore().getInt("CoverageViewThirdBar"))
				return Application.getColorFromPreferenceStore("ReportThirdBarColor");
				  		
			if(p>=PlatformUI.getPreferenceStore().getInt("CoverageViewFourthBar"))
				return Application.getColorFromPreferenceStore("ReportFourthBarColor");
				  
			if(p>=PlatformUI.getPreferenceStore().getInt("CoverageViewFifthBar"))
				return Application.getColorFromPreferenceStore("ReportFifthBarColor");
				  
			return Application.getColorFromPreferenceStore("ReportAboveBottomBarColor");
		}
		
		// Reached only without an Application instance; float2hexColor never gets here because it
		// checks for the instance first.
		return Application.getColor(ColorManager.WHITE);
	}
	
	/**
	 * Backslashes, dots and colons become underscores, e.g. "a.b:C" gives "a_b_C". Links and
	 * anchors both pass through this method, so the same ID always gives the same anchor.
	 */
	private static String id2anchor(String id){
		String s = id.replace('\\', '_');
		s = s.replace('.', '_');
		s = s.replace(':', '_');
		
		return s;
	}
}
