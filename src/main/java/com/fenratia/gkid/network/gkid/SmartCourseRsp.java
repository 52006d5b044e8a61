/*
 * Holds a two-part page description. front_page has a prompt, a note and one button; menu_page has
 * a recommendation, a default level number and a list of levels, each with an alphabet course and
 * a list of plans. Every nested class is static and has private fields with plain getters and
 * setters, so all values arrive already set and nothing is computed or checked here. Object and
 * list fields read null, and ints and booleans read 0 and false, until set, so callers walking the
 * tree must guard each step down from front_page or menu_page.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class SmartCourseRsp {

    /**
     * front_page and menu_page are independent, so either can be set without the other. Neither
     * getter creates an object when its field is null.
     */
    private FrontPageBean front_page;
    private MenuPageBean menu_page;

    public FrontPageBean getFront_page() {
        return front_page;
    }

    public void setFront_page(FrontPageBean front_page) {
        this.front_page = front_page;
    }

    public MenuPageBean getMenu_page() {
        return menu_page;
    }

    public void setMenu_page(MenuPageBean menu_page) {
        this.menu_page = menu_page;
    }

    /**
     * Holds the texts and the button of the front page part. Its button type ButtonBeanX differs
     * from the plan button ButtonBean by carrying label2 instead of label_note.
     */
    public static class FrontPageBean {

        private String prompt;
        private String prompt_note;
        private ButtonBeanX button;

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public String getPrompt_note() {
            return prompt_note;
        }

        public void setPrompt_note(String prompt_note) {
            this.prompt_note = prompt_note;
        }

        public ButtonBeanX getButton() {
            return button;
        }

        public void setButton(ButtonBeanX button) {
            this.button = button;
        }

        public static class ButtonBeanX {

            private String label;
            private String label2;
            /**
             * enabled is false until set, so a button that is never given a value reads as
             * disabled.
             */
            private boolean enabled;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getLabel2() {
                return label2;
            }

            public void setLabel2(String label2) {
                this.label2 = label2;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }
    }

    public static class MenuPageBean {

        /**
         * rec_level is a String, while default_level and each LevelsBean.level are ints, so
         * relating the recommendation to a level needs a conversion. For example, Integer.parseInt
         * on "2" gives 2, and it throws NumberFormatException on text that is not a whole number.
         */
        private String rec_level;
        private String rec_details;
        /**
         * default_level is an int like LevelsBean.level. Nothing here checks that levels holds an
         * entry with that number, or treats the value as a list index; unset, it reads 0.
         */
        private int default_level;
        /**
         * levels is null until set, which is not the same as an empty list, so code that loops
         * over it must handle both cases.
         */
        private List<LevelsBean> levels;

        public String getRec_level() {
            return rec_level;
        }

        public void setRec_level(String rec_level) {
            this.rec_level = rec_level;
        }

        public String getRec_details() {
            return rec_details;
        }

        public void setRec_details(String rec_details) {
            this.rec_details = rec_details;
        }

        public int getDefault_level() {
            return default_level;
        }

        public void setDefault_level(int default_level) {
            this.default_level = default_level;
        }

        public List<LevelsBean> getLevels() {
            return levels;
        }

        public void setLevels(List<LevelsBean> levels) {
            this.levels = levels;
        }

        /**
         * Describes one level: its number, its texts, a course_type string, an alphabet_course and
         * its plans. alphabet_course and plans are null unless set.
         */
        public static class LevelsBean {

            private int level;
            private String display_name;
            private String description;
            private String basic;
            private String advertiser;
            /**
             * course_type is free text; no constant or enum here limits its values.
             */
            private String course_type;
            private AlphabetCourseBean alphabet_course;
            private List<PlansBean> plans;

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getDisplay_name() {
                return display_name;
            }

            public void setDisplay_name(String display_name) {
                this.display_name = display_name;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getBasic() {
                return basic;
            }

            public void setBasic(String basic) {
                this.basic = basic;
            }

            public String getAdvertiser() {
                return advertiser;
            }

            public void setAdvertiser(String advertiser) {
                this.advertiser = advertiser;
            }

            public String getCourse_type() {
                return course_type;
            }

            public void setCourse_type(String course_type) {
                this.course_type = course_type;
            }

            public AlphabetCourseBean getAlphabet_course() {
                return alphabet_course;
            }

            public void setAlphabet_course(AlphabetCourseBean alphabet_course) {
                this.alphabet_course = alphabet_course;
            }

            public List<PlansBean> getPlans() {
                return plans;
            }

            public void setPlans(List<PlansBean> plans) {
                this.plans = plans;
            }

            /**
             * Prices are in cents, period in weeks.
             */
            public static class AlphabetCourseBean {

                private String name;
                /**
                 * period and labeled_price are plain ints. With the units given above, a period of
                 * 12 and a labeled_price of 19900 mean 12 weeks and 199.00 in currency units;
                 * nothing here converts them for display.
                 */
                private int period;
                private int labeled_price;
                private String prompt;
                /**
                 * due is kept as a String, so no date parsing happens here and any format the data
                 * holds passes through unchanged.
                 */
                private String due;
                private boolean enabled;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getPeriod() {
                    return period;
                }

                public void setPeriod(int period) {
                    this.period = period;
                }

                public int getLabeled_price() {
                    return labeled_price;
                }

                public void setLabeled_price(int labeled_price) {
                    this.labeled_price = labeled_price;
                }

                public String getPrompt() {
                    return prompt;
                }

                public void setPrompt(String prompt) {
                    this.prompt = prompt;
                }

                public String getDue() {
                    return due;
                }

                public void setDue(String due) {
                    this.due = due;
                }

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }
            }

            /**
             * Prices are in cents, period in weeks; price_off is a discount such as "8.5".
             */
            public static class PlansBean {

                /**
                 * period is an int, while period_display is separate text. Nothing keeps the two
                 * consistent, so changing one does not update the other.
                 */
                private int period;
                private String period_display;
                private int price;
                /**
                 * monthly_price_after_off is stored as given. No code here derives it from price,
                 * period or price_off, so a change to any of those leaves it untouched.
                 */
                private int monthly_price_after_off;
                /**
                 * Because price_off is text, it must be parsed before any arithmetic. For example,
                 * Float.parseFloat("7.5") gives 7.5f, and a null or non-numeric value makes that
                 * call throw.
                 */
                private String price_off;
                private String prompt;
                /**
                 * gui groups the plan's schedule label and its button, and it is null until set.
                 */
                private GuiBean gui;

                public int getPeriod() {
                    return period;
                }

                public void setPeriod(int period) {
                    this.period = period;
                }

                public String getPeriod_display() {
                    return period_display;
                }

                public void setPeriod_display(String period_display) {
                    this.period_display = period_display;
                }

                public int getPrice() {
                    return price;
                }

                public void setPrice(int price) {
                    this.price = price;
                }

                public int getMonthly_price_after_off() {
                    return monthly_price_after_off;
                }

                public void setMonthly_price_after_off(int monthly_price_after_off) {
                    this.monthly_price_after_off = monthly_price_after_off;
                }

                public String getPrice_off() {
                    return price_off;
                }

                public void setPrice_off(String price_off) {
                    this.price_off = price_off;
                }

                public String getPrompt() {
                    return prompt;
                }

                public void setPrompt(String prompt) {
                    this.prompt = prompt;
                }

                public GuiBean getGui() {
                    return gui;
                }

                public void setGui(GuiBean gui) {
                    this.gui = gui;
                }

                public static class GuiBean {

                    private String label_schedule;
                    private ButtonBean button;

                    public String getLabel_schedule() {
                        return label_schedule;
                    }

                    public void setLabel_schedule(String label_schedule) {
                        this.label_schedule = label_schedule;
                    }

                    public ButtonBean getButton() {
                        return button;
                    }

                    public void setButton(ButtonBean button) {
                        this.button = button;
                    }

                    /**
                     * ButtonBean carries label_note where ButtonBeanX carries label2. The two are
                     * separate classes, so one cannot be passed where the other is expected.
                     */
                    public static class ButtonBean {

                        private String label;
                        private String label_note;
                        /**
                         * Like ButtonBeanX.enabled, this reads false until set.
                         */
                        private boolean enabled;

                        public String getLabel() {
                            return label;
                        }

                        public void setLabel(String label) {
                            this.label = label;
                        }

                        public String getLabel_note() {
                            return label_note;
                        }

                        public void setLabel_note(String label_note) {
                            this.label_note = label_note;
                        }

                        public boolean isEnabled() {
                            return enabled;
                        }

                        public void setEnabled(boolean enabled) {
                            this.enabled = enabled;
                        }
                    }
                }
            }
        }
    }
}
