/*
 * Lists the AST nodes of a file selected in the ProjectView, one node per text line, and colors
 * each line's background by node kind. On a FileNode selection it walks the node chain from the
 * file's start node to its end node. For each node it records the character offset where that
 * node's line begins in a per-kind vector, and it appends the node's text. After the text is set
 * on the document, each recorded offset is mapped to a line number and colored. Condition nodes
 * also record the offset after their text, and these pairs tint the lines in between.
 */
package sota.gui.views;

import java.util.Vector;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import sota.app.Application;
import sota.ast.nodes.ASTClassNode;
import sota.ast.nodes.ASTDoNode;
import sota.ast.nodes.ASTFunctionNode;
import sota.ast.nodes.ASTIfNode;
import sota.ast.nodes.ASTIterationNode;
import sota.ast.nodes.ASTNode;
import sota.ast.nodes.ASTStatementNode;
import sota.ast.nodes.ASTSwitchNode;
import sota.ast.nodes.ASTTryNode;
import sota.ast.nodes.FileNode;
import sota.ast.nodes.IConditionNode;
import sota.ast.util.ColorManager;

public class NodeView extends ViewPart implements ISelectionListener {
	
	/**
	 * The ID of the view
	 */
	public static String ID = "sota.nodeview";
	
	/**
	 * Current document
	 */
	private Document fileDocument = new Document(); 
	
	/**
	 * Source viewer
	 */
	private SourceViewer sourceViewer;
	
	/**
	 * The first index of each line where a class starts
	 */
	private Vector<Integer> classLines = new Vector<Integer>();
	
	/**
	 * The first index of each line where a function starts
	 */
	private Vector<Integer> functionLines = new Vector<Integer>();
	
	/**
	 * All the lines of the remaining nodes
	 */
	private Vector<Integer> nodeLines = new Vector<Integer>();
	
	/**
	 * All the branch lines
	 */
	private Vector<Integer> branchLines = new Vector<Integer>();

	/**
	 * All the statement lines
	 */
	private Vector<Integer> statementLines = new Vector<Integer>();
	
	/**
	 * All the condition line and the end of each condition line in pairs of
	 * two, one begin and after the end
	 */
	private Vector<Integer> condLines = new Vector<Integer>();
	
	/**
	 * The Display
	 */
	private Display display;	
	
	/** The source font, released with the view */
	private Font font;

	/**
	 * The font created here is owned by the view and released in dispose.
	 */
	public void createPartControl(Composite parent) {
		display = PlatformUI.getWorkbench().getDisplay();
		
		sourceViewer = new SourceViewer(parent, new VerticalRuler(10), SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.getTextWidget().setWordWrap(false);
		// A monospaced font at 9 points; the style value 0 is SWT.NORMAL.
		font = new Font(display,new FontData("Courier New",9,0));
		sourceViewer.getTextWidget().setFont(font);
		sourceViewer.setDocument(fileDocument);
		sourceViewer.getTextWidget().setIndent(10);

		//		Page for selections events
		getViewSite().getPage().addSelectionListener(this);
	}
	
	@Override
	public void dispose() {
		// Removes the page listener added in createPartControl and frees the font created there.
		getViewSite().getPage().removeSelectionListener(this);
		font.dispose();
		super.dispose();
	}

	public void setFocus() {
		sourceViewer.getTextWidget().getShell().setFocus();
	}
	
	

	/**
	 * Shows the node list of a selected file, colored by node kind
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		// Only selections from the ProjectView are handled; any other part's selection leaves the
		// current text in place.
		if (selection instanceof IStructuredSelection && part instanceof ProjectView) {
			Object element = ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof FileNode)	{
					// All offset vectors are cleared, so offsets from the previous file do not
					// color the new text.
					classLines.clear();
					functionLines.clear();
					nodeLines.clear();
					condLines.clear();
					branchLines.clear();
					statementLines.clear();
					
					FileNode fileNode = (FileNode)element;
					ASTNode sn = fileNode.getStartNode();
					ASTNode en = fileNode.getEndNode();
					StringBuffer sb = new StringBuffer();
					ASTNode n;
					// Walks getNextNode from the start node until it reaches the end node, which
					// must lie on that chain.
					for(n=sn;n!=en;n=n.getNextNode()) {
						// The current buffer length is the offset where this node's line will
						// begin.
						int length = sb.length();
						// The checks run in order, so a node lands only in the first matching
						// vector.
						if (n instanceof ASTFunctionNode) {
							functionLines.add(length);
						}
						else if (n instanceof ASTClassNode) {
							classLines.add(length);
						}
						else if (n instanceof ASTIfNode || n instanceof ASTIterationNode || n instanceof ASTSwitchNode || 
								 n instanceof ASTDoNode || n instanceof ASTTryNode) {
							branchLines.add(length);
						}
						else if (n instanceof ASTStatementNode) {
							statementLines.add(length);
						}
						else {
							nodeLines.add(length);
						}
						// Condition offsets are recorded in addition to the kind vector, as a
						// begin offset before the text and an end offset after it.
						if (n  instanceof IConditionNode) condLines.add(length);
						sb.append(n.getNodeString()+n.getContent()+"\n");
						if (n instanceof IConditionNode) condLines.add(sb.length());
					}
					// The end node is appended after the loop with no recorded offset, so its line
					// gets no background.
					sb.append(n.getNodeString()+n.getContent()+"\n\n");
					
					// The text must be set before coloring, because line backgrounds apply to the
					// widget's current lines.
					fileDocument.set(sb.toString());
					
					for(Integer x:classLines) sourceViewer.getTextWidget().setLineBackground(sourceViewer.getTextWidget().getLineAtOffset(x), 1, Application.getInstance().getColorManager().getColor(ColorManager.BLUE));
					for(Integer x:functionLines) sourceViewer.getTextWidget().setLineBackground(sourceViewer.getTextWidget().getLineAtOffset(x), 1, Application.getInstance().getColorManager().getColor(ColorManager.DRED));
					for(Integer x:nodeLines) sourceViewer.getTextWidget().setLineBackground(sourceViewer.getTextWidget().getLineAtOffset(x), 1, Application.getInstance().getColorManager().getColor(ColorManager.LYELLOW));
					for(Integer x:branchLines) sourceViewer.getTextWidget().setLineBackground(sourceViewer.getTextWidget().getLineAtOffset(x), 1, Application.getInstance().getColorManager().getColor(ColorManager.RED));
					for(Integer x:statementLines) sourceViewer.getTextWidget().setLineBackground(sourceViewer.getTextWidget().getLineAtOffset(x), 1, Application.getInstance().getColorManager().getColor(ColorManager.ORANGE));
					// Steps through condLines two at a time, as begin and end pairs.
					for(int i=0;i<condLines.size();i+=2) {
						int length = sourceViewer.getTextWidget().getLineAtOffset(condLines.get(i+1))-sourceViewer.getTextWidget().getLineAtOffset(condLines.get(i));
						sourceViewer.getTextWidget().setLineBackground(sourceViewer.getTextWidget().getLineAtOffset(condLines.get(i))+1, length-2, Application.getInstance().getColorManager().getColor(ColorManager.LBLUE));
					}
			}
		}
	}

}
