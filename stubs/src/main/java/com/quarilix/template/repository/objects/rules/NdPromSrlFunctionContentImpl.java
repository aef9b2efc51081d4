/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromItem;
public class NdPromSrlFunctionContentImpl extends NdPromSrlFunctional implements com.quarilix.template.repository.objects.NdPromItemContent,
        NdPromSrlFunctionContent, com.quarilix.template.repository.objects.group.NdPromGroupItem {

    private final NdPromProject project;

    private NdPromItem item;

    private NdPromTextContent nameContent;

    private NdPromSrlGenericType srlGenericTypeContent;

    private NdPromTextContent srlBodyContent;

    private NdPromTextContent commentContent;

    public NdPromSrlFunctionContentImpl(NdPromProject project) {
        this.project = project;
    }

    public void setNameContent(NdPromTextContent nameContent) {
        this.nameContent = nameContent;
    }

    public void setSrlGenericTypeContent(NdPromSrlGenericType type) {
        this.srlGenericTypeContent = type;
    }

    public void setSrlBodyContent(NdPromTextContent body) {
        this.srlBodyContent = body;
    }

    public void setCommentContent(NdPromTextContent comment) {
        this.commentContent = comment;
    }

    public String getName() {
        return nameContent == null ? null : nameContent.getText();
    }

    public NdPromSrlGenericType getSrlGenericType() {
        return srlGenericTypeContent;
    }

    public NdPromItem getItem() {
        return item;
    }

    /** Set when the function becomes the content of an item. */
    public void setItem(NdPromItem item) {
        this.item = item;
    }

    public NdPromEntityContent getContentContainer() {
        return null;
    }

    /** The function as rule source: {@code function name() : type { body }}. */
    public String toString() {
        return "function " + getName() + "() : " + srlGenericTypeContent + " { " + srlBodyContent + " }";
    }

    public NdPromTextContent getNameContent() {
        return nameContent;
    }

    public NdPromTextContent getCommentContent() {
        return commentContent;
    }
}
